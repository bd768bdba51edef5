/*
 * Stores one text value in a file and guards it with a sibling lock file that has .lock appended,
 * for example data.json and data.json.lock. The key argument of every method is ignored, so all
 * keys share one file and one lock. A caller wanting exclusive access calls lock, then read or
 * write, then unlock, which deletes the lock file.
 */
package CyraLor;

import java.io.File;

class FileLockProvider implements LockStore {
    private static final Object SLEEP_MONITOR = new Object();
    private static final int POLL_INTERVAL = 50;
    private String filePath;


    FileLockProvider(String filePath) {
        this.filePath = filePath;
    }


    private String getLockFilePath() {
        return this.filePath + ".lock";
    }


    /**
     * Only one level is created: mkdir makes the direct parent and fails without an exception if
     * that directory's own parent is missing.
     */
    private void ensureParentDirectory() {
        String parentDir = new File(this.filePath).getParent();
        if (!ConfigUtils.isNullOrEmpty(parentDir)) {
            File dirFile = new File(parentDir);
            if (!ConfigUtils.exists(dirFile)) {
                dirFile.mkdir();
            }
        }
    }


    @Override
    public boolean isSupported(String key) throws Exception {
        return true;
    }


    @Override
    public String read(String key) throws Exception {
        // Returns null, not empty text, when the data file does not exist yet.
        return !ConfigUtils.fileExists(this.filePath) ? null : TextFiles.readText(FileContext.DEFAULT, this.filePath, 2);
    }


    // Waits until this caller creates the lock file; a lock file unchanged for the whole timeout is treated as stale and removed.
    @Override
    public void lock(String key, int timeoutMillis) throws Exception {
        this.ensureParentDirectory();
        String lockFilePath = this.getLockFilePath();
        long lastChange = System.currentTimeMillis();
        long deadline = System.currentTimeMillis() + timeoutMillis;

        // A lock file last modified more than one timeout ago is deleted before the first attempt;
        // with a 5000 ms timeout, anything older than five seconds is cleared.
        if (ConfigUtils.lastModified(lockFilePath) < lastChange - timeoutMillis) {
            ConfigUtils.deleteFile(lockFilePath);
        }

        // Creating the lock file takes the lock; while another holder has it, this caller waits.
        while (!new File(lockFilePath).createNewFile()) {

            // Polls every 50 ms.
            ConfigUtils.sleep(SLEEP_MONITOR, POLL_INTERVAL, true);


            long now = System.currentTimeMillis();
            // A lock file touched since lastChange means its holder is still active, so the wait
            // window restarts from now.
            if (ConfigUtils.lastModified(lockFilePath) > lastChange) {

                lastChange = now;
                deadline = System.currentTimeMillis() + timeoutMillis;
            } else if (now > deadline) {

                // No change for a full timeout means the lock is treated as abandoned and deleted,
                // so the next createNewFile attempt can take it.
                ConfigUtils.deleteFile(lockFilePath);
                lastChange = now;
                deadline = System.currentTimeMillis() + timeoutMillis;
            }
        }

    }


    @Override
    public void write(String key, String content) throws Exception {
        this.ensureParentDirectory();
        // The parent directory is created first so that a first write into a new folder succeeds.
        TextFiles.writeText(FileContext.DEFAULT, content, this.filePath, 2, false);
    }


    @Override
    public void unlock(String key) throws Exception {
        ConfigUtils.deleteFile(this.getLockFilePath());
    }
}
