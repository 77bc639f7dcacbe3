/*
 * Keeps a string-to-integer map; getBooks returns the live map, so callers' changes persist here.
 */
import java.util.HashMap;

public class SupplyDepartment {
    private HashMap<String, Integer> books = new HashMap<String, Integer>();

    SupplyDepartment() {
    }

    public HashMap<String, Integer> getBooks() {
        return this.books;
    }
}
