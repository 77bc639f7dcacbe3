/*
 * Simulates one school's library: it keeps book copies by type, runs borrow, return, smear and
 * loss actions, and routes requests that cannot be met to local ordering or to another school's
 * purchasing department. Copies that come back are held in the self-service machine, the
 * borrowing-and-returning librarian or the supply department, and collectBook moves them back to
 * the shelf counts. Every third day after the fixed epoch, arrange runs collectBook and then
 * allocateBook to serve pending orders. allocateOutBook and receiveBought deliver cross-school
 * loans, copies returned from elsewhere and newly bought copies. Every step prints log lines and
 * state transitions to standard output.
 */
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Library {
    /**
     * Shelf copies of type A, keyed by book id; addBook and getBook pick among the three maps by
     * the type letter.
     */
    private HashMap<String, Book> typeA;
    /**
     * Shelf copies of type B keyed by id; collectBook adds held copies back here.
     */
    private HashMap<String, Book> typeB;
    /**
     * Shelf copies of type C keyed by id; collectBook adds held copies back here.
     */
    private HashMap<String, Book> typeC;
    private BookLibrarian bookLibrarian;
    private LoanReturnLibrarian loanReturnLibrarian;
    private SelfServeMachine selfServeMachine;
    private SupplyDepartment supplyDepartment;
    private PurchasingDepartment purchasingDepartment;
    /**
     * Students of this school keyed by student id; the action overload of operation creates them
     * on first sight.
     */
    private HashMap<String, Student> students;
    /**
     * Request list shared with every other library and the manager, so a request queued here is
     * seen by all of them.
     */
    private List<Message> delayedReq;
    private String schoolId;
    /**
     * Day of the last arrange call; it decides when the next three-day maintenance is due and
     * gates allocateOutBook.
     */
    private LocalDate lastDate;
    /**
     * Libraries searched for shareable copies; Main passes the full list, so it includes this
     * library, which operation skips by school id.
     */
    private List<Library> friends;
    /**
     * Outcome flag of the last borrowBook call: 0 means refused and 2 means lent.
     */
    private int condition;

    public Library(String schoolId, List<Message> delayedReq) {
        this.typeA = new HashMap<>();
        this.typeB = new HashMap<>();
        this.typeC = new HashMap<>();
        this.students = new HashMap<>();
        this.bookLibrarian = new BookLibrarian();
        this.loanReturnLibrarian = new LoanReturnLibrarian();
        this.selfServeMachine = new SelfServeMachine();
        this.supplyDepartment = new SupplyDepartment();
        // Starts at the same epoch arrange counts days from, so the first period boundary is day
        // 3.
        this.lastDate = LocalDate.parse("2023-01-01");
        this.schoolId = schoolId;
        this.friends = new ArrayList<>();
        this.delayedReq = delayedReq;
        this.purchasingDepartment = new PurchasingDepartment();
        this.condition = 0;
    }

    public void addFriend(Library library) {
        this.friends.add(library);
    }

    public void setFriends(List<Library> friends) {
        this.friends = friends;
    }

    /**
     * Books of any other type are ignored, and a book whose id is already present replaces the
     * earlier entry.
     */
    public void addBook(Book book) {
        switch (book.getType()) {
            case "A":
                typeA.put(book.getId(), book);
                break;
            case "B":
                typeB.put(book.getId(), book);
                break;
            case "C":
                typeC.put(book.getId(), book);
                break;
        }
    }

    /**
     * Returns null both for an unknown type and for an id not on the shelf; callers treat both as
     * "not held".
     */
    public Book getBook(String type, String id) {
        Book book = null;
        switch (type) {
            case "A":
                book = this.typeA.get(id);
                break;
            case "B":
                book = this.typeB.get(id);
                break;
            case "C":
                book = this.typeC.get(id);
                break;
        }
        return book;
    }

    /**
     * Only a later date does anything. Days are counted from the epoch and split into periods of
     * three. If the new date falls in a later period than lastDate, one maintenance runs on the
     * first boundary after lastDate. Example: lastDate is day 0 and date is day 4, so 4/3 = 1 >
     * 0/3 = 0 and maintenance runs on day 0*3+3 = 3. With date at day 7 it still runs once, on day
     * 3.
     */
    public void arrange(LocalDate date) {
        if (this.lastDate.compareTo(date) < 0) {
            int days = (int) LocalDate.parse("2023-01-01").until(date, ChronoUnit.DAYS);
            int lastDays = (int) LocalDate.parse("2023-01-01").until(lastDate, ChronoUnit.DAYS);
            if (days/3 > lastDays/3) {
                LocalDate maintainDay = LocalDate.parse("2023-01-01").plus((lastDays/3)*3+3, ChronoUnit.DAYS);
                // Collecting first puts returned copies back on the shelf, so allocateBook can
                // hand them to waiting orders.
                this.collectBook(maintainDay);
                this.allocateBook(maintainDay);
            }
            this.lastDate = date;
        }
    }

    /**
     * Handles one queued request. A shareable copy at another school goes through this library's
     * purchasing department; otherwise the request becomes a local order, and a title not held is
     * also counted for purchase.
     */
    public void operation(LocalDate date, Message message) {
        Student student = students.get(message.getStudentId());
        // Refuses a request when the student already has a pending cross-school order that blocks
        // it.
        if (!this.purchasingDepartment.isLegal(student, message)) {
            return;
        }
        // A student may hold only one type B book, and may hold each type C title only once.
        if (message.getBookType().equals("B")) {
            if (student.getTypeB().size() != 0) {
                return;
            }
        } else if (message.getBookType().equals("C")){
            if (student.getTypeC().containsKey(message.getBookId())) {
                return;
            }
        }
        Book book = null;
        // Stops at the first other school whose copy has a nonzero shared count. A null or
        // unshared result from the last school checked falls through to the local path below.
        for (int i = 0; i < friends.size(); i++) { //好处是该方法返回的book指向原对象
            if (!friends.get(i).getSchoolId().equals(schoolId)) {
                book = friends.get(i).getBook(message.getBookType(), message.getBookId());
                if (book != null && book.getSharedNum() != 0) {
                    break;
                }
            }
        }
        if (book == null || book.getSharedNum() == 0) {
            Book thisBook = getBook(message.getBookType(), message.getBookId());
            if (thisBook == null) {
                // Counts requests per "type-id" key; receiveBought later buys max(3, count) copies
                // of each key.
                this.purchasingDepartment.getPurchasedBooks().merge(message.getBookType()+"-"+message.getBookId(), 1, Integer::sum);
                // A placeholder with zero counts, so the ordering librarian can record an order
                // for a title that is not on the shelf yet.
                thisBook = new Book(schoolId, message.getBookType(), message.getBookId(), 0, 0);
            }
            boolean success = this.bookLibrarian.booking(message.getBookType(), student, thisBook, message.getCnt(), date);
            if (success) {
                System.out.printf("[%s] %s-%s ordered %s-%s from ordering librarian\n",
                        date, schoolId, message.getStudentId(), schoolId, message.getBookType()+"-"+message.getBookId());
                System.out.printf("[%s] ordering librarian recorded %s-%s's order of %s-%s\n",
                        date, schoolId, message.getStudentId(), schoolId, message.getBookType()+"-"+message.getBookId());
            }
        } else {
            // Records the order under the other school's Book object, so that school's count is
            // reduced right away.
            this.purchasingDepartment.booking(message.getBookType(), student, book, message.getCnt(), date);
        }
    }

    /**
     * Runs one logged student action. The operation string selects borrowing, recording a smear,
     * losing or returning; any other string only ensures the student exists.
     */
    public void operation(String bookType, String bookId, String studentId, LocalDate date, String operation, int cnt) {
        Book book = getBook(bookType, bookId);
        Student student = this.students.get(studentId);
        // Students are created on their first action, so later lookups by id find them.
        if (student == null) {
            student = new Student(studentId, this.schoolId);
            students.put(studentId, student);
        }
        switch (operation) {
            case "borrowed":
                if (book == null) {
                    System.out.println("["+date+"] " + schoolId + "-" + student.getId() + " queried " + bookType+"-"+bookId + " from self-service machine");
                    System.out.printf("[%s] self-service machine provided information of %s\n", date, bookType+"-"+bookId);
                    // An unheld title is logged as a query and then queued with this school as the
                    // book's school.
                    this.delayedReq.add(new Message(studentId, bookType, bookId, cnt, this.schoolId));
                    return;
                }
                borrowBook(book, student, date, cnt);
                break;
            case "smeared":
                // Only marks the copy; the fine and repair happen when returnBook sees the mark.
                student.getSmeared().add(bookType+"-"+bookId);
                break;
            case "lost":
                // The lost copy is dropped from the student's holdings and never goes back into
                // any stock.
                if (bookType.equals("B")) {
                    student.getTypeB().remove(bookId);
                } else if (bookType.equals("C")) {
                    student.getTypeC().remove(bookId);
                }
                System.out.printf("[%s] %s-%s got punished by borrowing and returning librarian\n", date, this.schoolId, student.getId());
                System.out.printf("[%s] borrowing and returning librarian received %s-%s's fine\n", date, this.schoolId, student.getId());
                System.out.printf("(State) [%s] %s transfers from %s to %s\n", date, bookType+"-"+bookId, "S1", "S0");
                break;
            case "returned":
                returnBook(bookType, bookId, student, date);
                break;
        }
    }

    /**
     * Lends one copy from the shelf if the type and the student's holdings allow it. A copy taken
     * for a student who cannot hold it goes to that desk's held stock until the next collection.
     * With no copies left, B and C requests are queued; type A is never lent.
     */
    public void borrowBook(Book book, Student student, LocalDate date, int cnt) {
        System.out.println("["+date+"] " + schoolId + "-" + student.getId() + " queried " + book.getType() + "-" + book.getId() + " from self-service machine");
        System.out.printf("[%s] self-service machine provided information of %s\n", date, book.getType()+"-"+book.getId());
        String place;
        // Makes sure the ordering librarian has an entry for the student before the get(0) and
        // get(1) lookups below.
        this.bookLibrarian.createAccount(student);
        // Reset on each call so a result from an earlier call cannot leak into this one.
        this.condition = 0;
        place = "";
        if (book.getNum() != 0) {
            switch (book.getType()) {
                case "A":
                    return;
                case "B":
                    book.addNum(-1);
                    if (student.getTypeB().size() == 0) {
                        student.getTypeB().put(book.getId(), this.schoolId);
                        // A successful B loan clears any pending B order by this student, so
                        // allocateBook will not lend a second one.
                        this.bookLibrarian.getStudents().get(student.getId()).get(0).clear();
                        this.condition = 2;
                    } else {
                        // The student already holds a B book, so the copy stays at the librarian's
                        // desk and condition stays 0.
                        this.loanReturnLibrarian.getBooks().merge(book.getId(), 1, Integer::sum);
                    }
                    place = "borrowing and returning librarian";
                    break;
                case "C":
                    book.addNum(-1);
                    if (!student.getTypeC().containsKey(book.getId())) {
                        student.getTypeC().put(book.getId(), this.schoolId);
                        // Removes only the pending order for this C title.
                        this.bookLibrarian.getStudents().get(student.getId()).get(1).remove(book.getId());
                        this.condition = 2;
                    } else {
                        this.selfServeMachine.getBooks().merge(book.getId(), 1, Integer::sum);
                    }
                    place = "self-service machine";
                    break;
            }
            // Type A returned earlier, so here condition is 2 after a loan or 0 after a refusal.
            if (this.condition == 2) {
                successfulBorrow(date, place, student, book);
            } else if (this.condition == 0) {
                System.out.printf("[%s] %s refused lending %s-%s to %s-%s\n", date, place, schoolId, book, schoolId, student.getId());
                System.out.printf("(State) [%s] %s transfers from %s to %s\n", date, book, "S0", "S0");
            }
        } else {
            switch (book.getType()) {
                case "A":
                    return;
                case "B":
                case "C":
                    this.delayedReq.add(new Message(student.getId(), book.getType(), book.getId(), cnt, this.schoolId));
                    break;
            }
        }
    }

    public void successfulBorrow(LocalDate date, String place, Student student, Book book) {
        // Log lines name the book's own school as the lender's side and this school as the
        // student's.
        System.out.printf("[%s] %s lent %s-%s to %s-%s\n",
                date, place, book.getSchoolId(), book, schoolId, student.getId());
        System.out.printf("[%s] %s-%s borrowed %s-%s from %s\n",
                date, schoolId, student.getId(), book.getSchoolId(), book, place);
        System.out.printf("(State) [%s] %s transfers from %s to %s\n", date, book, "S0", "S2");
    }

    /**
     * Takes the copy out of the student's holdings, charges a fine if it was smeared, and routes
     * it by owner. Own copies go to the supply department when smeared, or else to the desk
     * matching their type. Other schools' copies are queued in the owner's purchasing department
     * under this school's id.
     */
    public void returnBook(String bookType, String bookId, Student student, LocalDate date) {
        boolean smeared = false;
        String place = "";
        String bookSchoolId = "default";
        if (bookType.equals("B")) {
            place = "borrowing and returning librarian";
            // The stored value is the school that owns the copy, set when the loan was made.
            bookSchoolId = student.getTypeB().get(bookId);
            student.getTypeB().remove(bookId);
        } else if (bookType.equals("C")) {
            place = "self-service machine";
            bookSchoolId = student.getTypeC().get(bookId);
            student.getTypeC().remove(bookId);
        }
        // A smear mark is cleared on return so it is charged only once.
        if (student.getSmeared().contains(bookType+"-"+bookId)) {
            student.getSmeared().remove(bookType+"-"+bookId);
            System.out.printf("[%s] %s-%s got punished by borrowing and returning librarian\n", date, this.schoolId, student.getId());
            System.out.printf("[%s] borrowing and returning librarian received %s-%s's fine\n", date, this.schoolId, student.getId());
            smeared = true;
        }
        System.out.println("[" + date + "] " + schoolId + "-" + student.getId() + " returned " + bookSchoolId + "-" + bookType + "-" + bookId + " to " + place);
        System.out.printf("[%s] %s collected %s-%s from %s-%s\n",
                date, place, bookSchoolId, bookType+"-"+bookId, schoolId, student.getId());
        System.out.printf("(State) [%s] %s transfers from %s to %s\n", date, bookType+"-"+bookId, "S2", "S0");
        if (bookSchoolId.equals(this.schoolId)) {
            if (smeared) {
                System.out.println( "[" + date + "] " + bookSchoolId + "-" + bookType + "-" + bookId + " got repaired by logistics division in " + this.schoolId);
                System.out.printf("(State) [%s] %s transfers from %s to %s\n", date, bookType+"-"+bookId, "S0", "S0");
                // Repaired copies wait in the supply department under a "type-id" key until
                // collectBook returns them to the shelf.
                this.supplyDepartment.getBooks().merge(bookType+"-"+bookId, 1, Integer::sum);
            } else if (bookType.equals("B")) {
                this.loanReturnLibrarian.getBooks().merge(bookId, 1, Integer::sum);
            } else if (bookType.equals("C")){
                this.selfServeMachine.getBooks().merge(bookId, 1, Integer::sum);
            }
        } else {
            if (smeared) {
                System.out.println( "[" + date + "] " + bookSchoolId + "-" + bookType + "-" + bookId + " got repaired by logistics division in " + this.schoolId);
                System.out.printf("(State) [%s] %s transfers from %s to %s\n", date, bookType+"-"+bookId, "S0", "S0");
            }
            Library library = findFriend(bookSchoolId);
            if (library != null) {
                // The key is "returningSchool-type-id"; the owner's allocateOutBook splits it and
                // uses parts 1 and 2.
                library.getPurchasingDepartment().getReturnedBooks().merge(this.schoolId+"-"+bookType+"-"+bookId, 1, Integer::sum);
            }
        }
    }

    /**
     * Linear search by school id; returns null when no listed library matches.
     */
    public Library findFriend(String bookSchoolId) {
        for (int i = 0; i < this.friends.size(); i++) {
            if (this.friends.get(i).getSchoolId().equals(bookSchoolId)) {
                return this.friends.get(i);
            }
        }
        return null;
    }

    /**
     * Delivers the cross-school traffic collected in this library's purchasing department.
     * Returned foreign-held copies go to the supply department, once per counted unit. Each
     * pending B and C order is first logged as received and then lent, which puts the book into
     * the student's holdings with its owning school. Both maps are cleared at the end so nothing
     * is delivered twice. It does nothing unless date is after lastDate.
     */
    public void allocateOutBook(LocalDate date) {
        if (lastDate.compareTo(date) >= 0) return ;
        for (Map.Entry<String,Integer> entry : this.getPurchasingDepartment().getReturnedBooks().entrySet()) {
            for (int i = 0; i < entry.getValue(); i++) {
                // A key such as "S1-B-0001" splits into the returning school, type and id; only
                // the type and id are used.
                String[] information = entry.getKey().split("-");
                System.out.printf("[%s] %s-%s got received by purchasing department in %s\n",
                        date, schoolId,information[1]+"-"+information[2], schoolId);
                System.out.printf("(State) [%s] %s transfers from %s to %s\n", date, information[1]+"-"+information[2], "S1", "S0");
                this.supplyDepartment.getBooks().merge(information[1]+"-"+information[2], 1, Integer::sum);
            }
        }
        // All receipts are printed in a first pass and all loans in a second, so receipt lines
        // come before lending lines.
        for (Map.Entry<String, ArrayList<HashMap<String, Message>>> entry: this.getPurchasingDepartment().getStudents().entrySet()) {
            entry.getValue().get(0).forEach((key, message) -> {
                System.out.printf("[%s] %s-%s got received by purchasing department in %s\n",
                        date, message.getBookSchool(), message.getBookType()+"-"+message.getBookId(), schoolId);
                System.out.printf("(State) [%s] %s transfers from %s to %s\n", date, message.getBookType()+"-"+message.getBookId(), "S1", "S0");
            });
            entry.getValue().get(1).forEach((key, message) -> {
                System.out.printf("[%s] %s-%s got received by purchasing department in %s\n",
                        date, message.getBookSchool(), message.getBookType()+"-"+message.getBookId(), schoolId);
                System.out.printf("(State) [%s] %s transfers from %s to %s\n", date, message.getBookType()+"-"+message.getBookId(), "S1", "S0");
            });
        }
        for (Map.Entry<String, ArrayList<HashMap<String, Message>>> entry: this.getPurchasingDepartment().getStudents().entrySet()) {
            entry.getValue().get(0).forEach((key, message) -> {
                // Keys of the purchasing department's map are student ids of this school.
                Student student = students.get(entry.getKey());
                student.getTypeB().put(message.getBookId(), message.getBookSchool());
                printLending(date, message, student);
            });
            entry.getValue().get(1).forEach((key, message) -> {
                Student student = students.get(entry.getKey());
                student.getTypeC().put(message.getBookId(), message.getBookSchool());
                printLending(date, message, student);
            });
        }
        this.purchasingDepartment.getStudents().clear();
        this.purchasingDepartment.getReturnedBooks().clear();
    }

    public void printLending(LocalDate date, Message message, Student student) {
        System.out.printf("[%s] %s lent %s-%s to %s-%s\n", date,
                "purchasing department", message.getBookSchool(), message.getBookType()+"-"+message.getBookId(), this.schoolId, student.getId());
        System.out.println("[" + date + "] " + schoolId + "-" + student.getId() + " borrowed " + message.getBookSchool()
                + "-" + message.getBookType() + "-" + message.getBookId() + " from purchasing department");
        System.out.printf("(State) [%s] %s transfers from %s to %s\n", date, message.getBookType()+"-"+message.getBookId(), "S0", "S2");
    }

    /**
     * Adds one Book per requested "type-id" key, with stock and shared count both equal to max(3,
     * requests): 1 request gives 3 copies and 5 requests give 5. A title already on the shelf is
     * replaced by the new Book.
     */
    public void receiveBought(LocalDate date) {
        for (Map.Entry<String, Integer> entry : this.purchasingDepartment.getPurchasedBooks().entrySet()) {
            String[] information = entry.getKey().split("-"); //information[0]是type
            int addedNum = (entry.getValue() < 3) ? 3: entry.getValue();
            Book book = new Book(this.schoolId, information[0], information[1],
                    addedNum, addedNum);
            this.addBook(book);
            System.out.printf("[%s] %s-%s got purchased by purchasing department in %s\n",
                    date, schoolId, entry.getKey(), schoolId);
        }
        this.purchasingDepartment.getPurchasedBooks().clear();
    }

    /**
     * Empties the two desks and the supply department back into the shelf counts, adding each
     * stored count to the matching Book.
     */
    public void collectBook(LocalDate date) {
        for (Map.Entry<String, Integer> entry : this.selfServeMachine.getBooks().entrySet()) {
            Book book = this.typeC.get(entry.getKey());
            book.addNum(entry.getValue());
        }
        this.selfServeMachine.getBooks().clear();
        for (Map.Entry<String, Integer> entry : this.loanReturnLibrarian.getBooks().entrySet()) {
            Book book = this.typeB.get(entry.getKey());
            book.addNum(entry.getValue());
        }
        this.loanReturnLibrarian.getBooks().clear();
        for (Map.Entry<String, Integer> entry : this.supplyDepartment.getBooks().entrySet()) {
            // Supply keys are "type-id", so part 0 picks the shelf map and part 1 the id.
            String[] information = entry.getKey().split("-");
            if (information[0].equals("B")) {
                Book book = this.typeB.get(information[1]);
                book.addNum(entry.getValue());
            } else if (information[0].equals("C")) {
                Book book = this.typeC.get(information[1]);
                book.addNum(entry.getValue());
            }
        }
        this.supplyDepartment.getBooks().clear();
    }

    /**
     * Gathers every pending order from the ordering librarian, sorts them by their cnt value in
     * ascending order and serves them in that order while copies last and the student may still
     * hold the book.
     */
    public void allocateBook(LocalDate date) {
        ArrayList<Message> messages = new ArrayList<>();
        for (Map.Entry<String, ArrayList<HashMap<String, Message>>> entry : this.bookLibrarian.getStudents().entrySet()) {
            entry.getValue().get(0).forEach((key, message) -> {
                messages.add(message);
            });
            entry.getValue().get(1).forEach((key, message) -> {
                messages.add(message);
            });
        }
        // Sorting uses Message.compareTo, so an order with a smaller cnt is served first.
        Collections.sort(messages);
        for (Message message: messages) {
            boolean success = false;
            Student student = students.get(message.getStudentId());
            Book book = null;
            if (message.getBookType().equals("B")) {
                book = this.typeB.get(message.getBookId());
                if (book.getNum() > 0 && student.getTypeB().size() == 0) {
                    book.addNum(-1);
                    // A served B order clears all of the student's pending B orders, matching the
                    // one-B limit.
                    this.bookLibrarian.getStudents().get(message.getStudentId()).get(0).clear();
                    student.getTypeB().put(book.getId(), this.schoolId);
                    success = true;
                }
            } else if (message.getBookType().equals("C")) {
                book = this.typeC.get(message.getBookId());
                if (book.getNum() > 0 && !student.getTypeC().containsKey(book.getId())) {
                    book.addNum(-1);
                    this.bookLibrarian.getStudents().get(message.getStudentId()).get(1).remove(message.getBookId());
                    student.getTypeC().put(book.getId(), this.schoolId);
                    success = true;
                }
            }
            if (success) {
                System.out.printf("[%s] ordering librarian lent %s-%s to %s-%s\n",
                        date, this.schoolId, message.getBookType()+"-"+message.getBookId(), this.schoolId, message.getStudentId());
                System.out.printf("[%s] %s-%s borrowed %s-%s from ordering librarian\n",
                        date, this.schoolId, student.getId(), book.getSchoolId(), book);
                System.out.printf("(State) [%s] %s transfers from %s to %s\n", date, book, "S0", "S2");
            }
        }
    }

    public String getSchoolId() {
        return schoolId;
    }

    public PurchasingDepartment getPurchasingDepartment() {
        return purchasingDepartment;
    }
}
