/*
 * Sends each request to the library of its school and moves the simulated calendar forward between
 * requests. When a request date is later than lastDate, it first flushes delayed requests and
 * prints transport lines for lastDate. Each library then allocates outgoing books for the next
 * day. Then, for every passed day whose offset from 2023-01-01 divides by 3, each library receives
 * purchases and arranges its books. cnt counts dispatched requests and goes to each library call.
 * lastManage flushes whatever is still pending at the end.
 */
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookManager{
    private List<Library> libraries;
    private HashMap<String, Library> libraryHashMap;
    private List<Message> delayedReq;
    private int cnt;
    private LocalDate lastDate;
    public BookManager(){
        this.libraries = new ArrayList<>();
        libraryHashMap = new HashMap<>();
        delayedReq = new ArrayList<>();
        // Starting one day before 2023-01-01 gives lastDays -1, so the first request covers day 0.
        // For a first request on 2023-01-04, i runs 0 to 3, and arranging happens on 01-01 and
        // 01-04.
        lastDate = LocalDate.parse("2022-12-31");
        cnt = 0;
    }
    public BookManager(List<Library> libraries, List<Message> delayedReq){
        this.libraries = libraries;
        libraryHashMap = new HashMap<>();
        for(Library library : libraries){
            libraryHashMap.put(library.getSchoolId(),library);
        }
        this.delayedReq = delayedReq;
        cnt = 0;
        lastDate = LocalDate.parse("2022-12-31");
    }

    public LocalDate getLastDate() {
        return lastDate;
    }

    public void operation(String schoolId, String bookId, String studentId, LocalDate date, String operation){
        Library library = libraryHashMap.get(schoolId);
        // An unknown school is ignored: lastDate and cnt stay unchanged.
        if(library == null) return;
        // Expects "type-id", so information[0] is the type and information[1] the id.
        String[] information = bookId.split("-");
        if(date.compareTo(lastDate) > 0) {
            operation(lastDate);
            for (int i = 0; i < libraries.size(); i++) {
                libraries.get(i).allocateOutBook(lastDate.plus(1, ChronoUnit.DAYS));
            }
        }
        // The same test is repeated because lastDate is only updated at the end of this method.
        if(date.compareTo(lastDate) > 0){
            int days = (int) LocalDate.parse("2023-01-01").until(date, ChronoUnit.DAYS);
            int lastDays = (int) LocalDate.parse("2023-01-01").until(lastDate, ChronoUnit.DAYS);
            for(int i = lastDays + 1; i <= days; i++){
                LocalDate tmpDate = LocalDate.parse("2023-01-01").plus(i, ChronoUnit.DAYS);
                if(i % 3 == 0){
                    for(int j = 0; j < libraries.size(); j++){
                        libraries.get(j).receiveBought(tmpDate);
                    }
                    System.out.printf("[%s] arranging librarian arranged all the books\n",tmpDate);
                    for(int j = 0; j < libraries.size(); j++){
                        libraries.get(j).arrange(tmpDate);
                    }
                }
            }
        }
        library.operation(information[0], information[1], studentId, date, operation, cnt);
        // Later requests on the same date skip both the flush and the day loop.
        lastDate = date;
        cnt++;
    }

    /**
     * Delayed requests are replayed through the library of their book's school. Then each
     * library's purchasing-department returns and bookings are printed, with lastDate on the
     * transport line and date on the state line.
     */
    public void operation(LocalDate date) {
        for (Message message : delayedReq) {
            Library library = libraryHashMap.get(message.getBookSchool());
            library.operation(date, message);
        }
        for (Library library : libraries) {
            for (Map.Entry<String, Integer> entry : library.getPurchasingDepartment().getReturnedBooks().entrySet()) {
                // Keys are split as school, type, id.
                String[] information = entry.getKey().split("-");
                System.out.printf("[%s] %s-%s got transported by purchasing department in %s\n",lastDate,library.getSchoolId(),information[1]+"-"+information[2],information[0]);
                System.out.printf("(State) [%s] %s transfers from S0 to S1\n",date,information[1]+"-"+information[2]);
            }
            for(Map.Entry<String,ArrayList<HashMap<String,Message>>> entry : library.getPurchasingDepartment().getStudents().entrySet()){
                entry.getValue().get(0).forEach((key, message)->{System.out.printf("[%s] %s-%s got transported by purchasing department in %s\n",lastDate,message.getBookSchool(),message.getBookType()+"-"+message.getBookId(), message.getBookSchool());
                    System.out.printf("(State) [%s] %s transfers from S0 to S1\n",date,message.getBookType()+"-"+message.getBookId());
                });
                entry.getValue().get(1).forEach((key, message)->{System.out.printf("[%s] %s-%s got transported by purchasing department in %s\n",lastDate,message.getBookSchool(),message.getBookType()+"-"+message.getBookId(), message.getBookSchool());
                    System.out.printf("(State) [%s] %s transfers from S0 to S1\n",date,message.getBookType()+"-"+message.getBookId());
                });
            }
        }
        // Clearing stops any request from being replayed twice. The list is the one passed to the
        // constructor, so the caller's list is emptied too.
        delayedReq.clear();
    }

    /**
     * Flushes requests still pending after the last input, dated lastDate.
     */
    public void lastManage(){
        operation(lastDate);
    }
}
