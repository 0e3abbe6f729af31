package developer.dreamforloves.com.whatsappdownloader.model;

import java.io.Serializable;

/**
 * Model class to represent the Saved Items
 */
public class PanoramaModelSaved implements Serializable {


    /**
     * Serializable so a list of these can travel in an Intent extra and in the saved state of
     * PanoramaSavedDetails.
     */
    public int fileType; // 1 -- image , 2 -- video
    public String filePath; // full path of the file
    public String fileName; // full name of the file
    public boolean isDownloaded = false;

    public PanoramaModelSaved(int fileType, String filePath, String fileName) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "ModelSaved{" +
                "fileType=" + fileType +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
