/*
 * Acts as the cross-school ordering desk. It extends the ordering librarian's per-student order
 * records, where list slot 0 holds B orders and slot 1 holds C orders, keyed by book id. It also
 * counts titles to buy and copies returned by other schools. Library.operation checks isLegal
 * before calling booking, and allocateOutBook later delivers and clears everything recorded here.
 */
import java.time.LocalDate;
import java.util.HashMap;

public class PurchasingDepartment extends BookLibrarian{
    /**
     * Request counts per "type-id" for titles this school lacks; receiveBought turns them into
     * stock.
     */
    private HashMap<String, Integer> purchasedBooks;
    /**
     * Counts per "returningSchool-type-id" of this school's copies returned at other libraries.
     */
    private HashMap<String, Integer> returnedBooks;

    PurchasingDepartment () {
        this.purchasedBooks = new HashMap<>();
        this.returnedBooks = new HashMap<>();
    }

    public HashMap<String, Integer> getPurchasedBooks() {
        return purchasedBooks;
    }

    public HashMap<String, Integer> getReturnedBooks() {
        return returnedBooks;
    }

    /**
     * Records an order only when the student may hold the book and has no matching pending order,
     * then reduces the lending school's stock by one.
     */
    @Override
    public boolean booking(String type, Student student, Book book, int cnt, LocalDate date) {
        boolean success = false;
        if (type.equals("B")) {
            if (student.getTypeB().size() == 0) {
                createAccount(student);
                if (this.getStudents().get(student.getId()).get(0).size() == 0) {
                    this.getStudents().get(student.getId()).get(0).put(book.getId(),
                            new Message(student.getId(), book.getType(), book.getId(), cnt, book.getSchoolId()));
                    book.addNum(-1);
                    success = true;
                }
            }
        } else if (type.equals("C")) {
            if (!student.getTypeC().containsKey(book.getId())) {
                createAccount(student);
                if ((this.getStudents().get(student.getId()).get(1).get(book.getId())) == null) {
                    this.getStudents().get(student.getId()).get(1).put(book.getId(),
                            new Message(student.getId(), book.getType(), book.getId(), cnt, book.getSchoolId()));
                    book.addNum(-1);
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Returns false when a B request meets an existing pending B order, or a C request meets a
     * pending order for the same id; other types pass.
     */
    public boolean isLegal(Student student, Message message) {
        createAccount(student);
        if (message.getBookType().equals("B")) {
            return this.getStudents().get(student.getId()).get(0).size() == 0;
        } else if (message.getBookType().equals("C")){
            return this.getStudents().get(student.getId()).get(1).get(message.getBookId()) == null;
        }
        return true;
    }
}
