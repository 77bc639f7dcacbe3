/**
 * Describes one book request: the student, the book type and id, a cnt value used for ordering,
 * and the school that owns the copy. The shorter constructor leaves the owning school empty.
 * Neither constructor sets the student's school, so it is always empty. Sorting compares cnt
 * alone, ascending, so allocateBook serves smaller cnt values first.
 */
public class Message implements Comparable<Message>{
    private String studentId;
    private String bookType;
    private String bookId;
    private int cnt;
    private String bookSchool;
    private String studentSchool;

    public Message(String studentId, String bookType, String bookId, int cnt) {
        this.studentId = studentId;
        this.bookType = bookType;
        this.bookId = bookId;
        this.cnt = cnt;
        this.bookSchool = "";
        this.studentSchool = "";
    }

    public Message(String studentId, String bookType, String bookId, int cnt, String bookSchool) {
        this.studentId = studentId;
        this.bookType = bookType;
        this.bookId = bookId;
        this.cnt = cnt;
        this.bookSchool = bookSchool;
        this.studentSchool = "";
    }

    public String getBookSchool() {
        return bookSchool;
    }

    public String getStudentSchool() {
        return studentSchool;
    }

    @Override
    public int compareTo(final Message o) {
        return this.cnt-o.cnt;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getBookType() {
        return bookType;
    }

    public String getBookId() {
        return bookId;
    }

    public int getCnt() {
        return cnt;
    }
}
