/*
 * Callback that receives the save directory path once a file is ready.
 */
package unnamed;

public interface FileCallback {
    void onFileReady(String saveDir);
}
