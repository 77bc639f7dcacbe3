/*
 * Reads the whole simulation from standard input and drives it. Libraries and their books are
 * built first. Every library gets the full list as friends and shares one delayed-request list.
 * Each event line then goes to the book manager, and lastManage runs after the final event.
 */
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Main {
    public static void main(String[] args) {
        List<Library> libraries = new ArrayList<>();
        List<Message> delayedReq = new ArrayList<>();
        Scanner in = new Scanner(System.in);
        // First line gives the number of libraries; stray line-break characters are stripped
        // before parsing.
        int t = Integer.parseInt(in.nextLine().replace("\n", "").replace("\r", ""));
        for (int i = 0; i < t; i ++) {
            String title = in.nextLine().replace("\n", "").replace("\r", "");
            String[] titles = title.split(" ");
            String schoolId = titles[0];
            int n = Integer.parseInt(titles[1]);
            Library library = new Library(schoolId, delayedReq);
            libraries.add(library);
            for (int j = 0; j < n; j ++) {
                String message = in.nextLine();
                message = message.replace("\n", "").replace("\r", "");
                String[] information = message.split(" ");
                String[] subInformation = information[0].split("-");
                // A book line is "TYPE-ID count Y|N"; Y makes all copies shareable and N makes
                // none, e.g. "B-01 4 Y" gives 4 and 4.
                Book book = new Book(schoolId,
                        subInformation[0], subInformation[1], Integer.parseInt(information[1]),
                        information[2].equals("Y") ? Integer.parseInt(information[1]) : 0);
                library.addBook(book);
            }
        }
        BookManager bookManager = new BookManager(libraries, delayedReq);
        for (int i = 0; i < libraries.size(); i ++) {
            libraries.get(i).setFriends(libraries);
        }

        int m = Integer.parseInt(in.nextLine().replace("\n", "").replace("\r", ""));
        for (int i = 0; i < m; i ++) {
            String message = in.nextLine();
            String[] information = message.split(" ");
            // An event line is "[date] school-student operation TYPE-ID"; the brackets are removed
            // before parsing the date.
            LocalDate date = LocalDate.parse(information[0].replace("[", "").replace("]", ""));
            String[] ids = information[1].split("-");
            String schoolId = ids[0];
            String studentId = ids[1];
            String operation = information[2];
            bookManager.operation(schoolId, information[3], studentId, date, operation);
        }
        bookManager.lastManage();
    }
}
