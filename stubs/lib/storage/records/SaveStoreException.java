package lib.storage.records;

/**
 * Stand-in for the record store library's failure.
 */
public class SaveStoreException extends Exception {
    public SaveStoreException(String message) {
        super(message);
    }
}
