package developer.dreamforloves.com.whatsappdownloader.model;

import java.io.Serializable;

/**
 * Model class to represent the Status cardItem
 */
public class PanoramaModelStatus implements Serializable {


    /**
     * Serializable so newInstance can put it in the fragment's argument bundle. fileType 1 is
     * drawn as an image and any other value as a video.
     */
    public int fileType; // 1 -- image , 2 -- video
    public String filePath; // full path of the file
    public String fileName; // full name of the file
    public boolean isDownloaded = false;

    public PanoramaModelStatus(int fileType, String filePath, String fileName) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "ModelStatus{" +
                "fileType=" + fileType +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
