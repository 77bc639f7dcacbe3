/*
 * Holds one student's state: borrowed B and C books mapped to their owning school, smeared and
 * lost marks, and a per-day order counter. Library and the departments read and change the
 * returned maps directly.
 */
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;

public class Student {
    private String id;
    private String schoolId;
    /**
     * Number of orders made on lastDate; update and isMax keep it.
     */
    private int ordersOnLastDate;
    private HashMap<String, String> typeB;
    private HashMap<String, String> typeC;
    private HashSet<String> lost;
    private HashSet<String> smeared;
    private LocalDate lastDate;

    public Student(String id, String schoolId) {
        this.id = id;
        this.ordersOnLastDate = 0;
        this.typeB = new HashMap<>();
        this.typeC = new HashMap<>();
        this.lost = new HashSet<>();
        this.smeared = new HashSet<>();
        this.lastDate = LocalDate.parse("1970-01-01");
        this.schoolId = schoolId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getId() {
        return id;
    }

    public HashMap<String, String> getTypeB() {
        return typeB;
    }

    public HashMap<String, String> getTypeC() {
        return typeC;
    }

    public HashSet<String> getLost() {
        return lost;
    }

    public HashSet<String> getSmeared() {
        return smeared;
    }

    /**
     * Same day adds one; a new day restarts the count at 1. Example: three updates on one day give
     * 3.
     */
    public void update(LocalDate date) {
        if (lastDate.compareTo(date) == 0) {
            ordersOnLastDate++;
        } else {
            lastDate = date;
            ordersOnLastDate = 1;
        }
    }

    /**
     * True only when the count belongs to the given day and has reached 3, so a new day always
     * starts under the limit.
     */
    public boolean isMax(LocalDate date) {
        return (lastDate.compareTo(date) == 0 && ordersOnLastDate >= 3);
    }

}
