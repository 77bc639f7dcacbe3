/*
 * Records each student's B and C bookings as Message entries keyed by book id. Booking is refused
 * when the student is at the limit for the date. A B booking is refused if the student already
 * holds any B book. A C booking is refused if the student already holds that C id. An account with
 * two empty maps is created on first booking.
 */
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;

public class BookLibrarian {
    // student id -> [B-type bookings, C-type bookings], each keyed by book id
    private HashMap<String, ArrayList<HashMap<String, Message>>> students = new HashMap<>();

    public HashMap<String, ArrayList<HashMap<String, Message>>> getStudents() {
        return students;
    }

    /**
     * Returns true only when a new Message was stored. Any type other than "B" or "C" returns
     * false and leaves the student untouched.
     */
    public boolean booking(String type, Student student, Book book, int cnt, LocalDate date){
        boolean success = false;
        if(student.isMax(date)){
            return false;
        }
        if(type.equals("B")){
            if(student.getTypeB().size() != 0) return false;
            // This must come before get(0), or the lookup would return null for a new student.
            createAccount(student);
            // A second booking of the same book id is refused without calling update.
            if(students.get(student.getId()).get(0).get(book.getId()) == null){
                students.get(student.getId()).get(0).put(book.getId(), new Message(student.getId(),book.getType(),book.getId(),cnt));
                success = true;
                // The student's booking record for the date changes only after a successful
                // booking.
                student.update(date);
            }
        }
        else if(type.equals("C")){
            if(student.getTypeC().containsKey(book.getId())) return false;
            createAccount(student);
            if(students.get(student.getId()).get(1).get(book.getId()) == null){
                students.get(student.getId()).get(1).put(book.getId(), new Message(student.getId(),book.getType(),book.getId(),cnt));
                success = true;
                student.update(date);
            }
        }
        return success;
    }

    /**
     * Index 0 holds B bookings and index 1 holds C bookings. An existing account is left as it is.
     */
    public void createAccount(Student student){
        if(!students.containsKey(student.getId())){
            students.put(student.getId(),new ArrayList<HashMap<String, Message>>());
            students.get(student.getId()).add(new HashMap<String, Message>());
            students.get(student.getId()).add(new HashMap<String, Message>());
        }
    }
}
