/*
 * Contract for a fragment that is told when it becomes visible and when it becomes hidden.
 */
package developer.dreamforloves.com.whatsappdownloader.utility;

public interface PanoramaFragmentInterfaceDetails {
    void fragmentBecameVisible();
    void fragmentBecameHide();
}
