/*
 * Contract for a fragment that is told when it becomes visible.
 */
package developer.dreamforloves.com.whatsappdownloader.utility;

public interface PanoramaFragmentInterface {
    void fragmentBecameVisible();
}
