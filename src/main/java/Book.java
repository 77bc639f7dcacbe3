/**
 * Tracks one book's total copies and how many of those are shared. A nonzero starting shared count
 * marks the book as shared. Once a book is shared, addNum raises both counts together, and
 * addSharedNum always raises both. toString joins type and id with a dash.
 */
public class Book {
    private String type;
    private String schoolId;
    private String id;
    private int num;
    private int sharedNum;
    private boolean isShared;

    public Book(String schoolId, String type, String id, int num, int sharedNum){
        this.type = type;
        this.schoolId = schoolId;
        this.id = id;
        this.num = num;
        this.sharedNum = sharedNum;
        // Only exactly 0 gives false, so a negative starting shared count also marks the book
        // shared.
        if (sharedNum == 0){
            isShared = false;
        }
        else{
            isShared = true;
        }
    }

    public String getSchoolId() {
        return schoolId;
    }

    public int getNum(){
        return num;
    }

    public int getSharedNum(){
        return sharedNum;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void addNum(int num){
        // This keeps sharedNum in step with num for shared books: num 3 and sharedNum 2, then
        // addNum(1), give 4 and 3.
        if(isShared) sharedNum += num;
        this.num += num;
    }

    public void addSharedNum(int num) {
        this.sharedNum += num;
        this.num += num;
        // A zero or negative amount never clears the flag once it is set.
        if(num > 0) isShared = true;
    }

    public String getType(){return type;}

    public String getId(){return id;}

    @Override
    public String toString() {
        return type + "-" + id;
    }
}
