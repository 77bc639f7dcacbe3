/*
 * Runs the whole program end to end: each test writes a scripted input to standard input, calls
 * Main.main, and checks the captured standard output for expected log lines. The input lists
 * schools, then each school's titles as "id copies flag", then a request count and dated request
 * lines. Tests cover lending, refusal, ordering, purchase, transport between schools, returns,
 * fines and repair. No state is shared between tests beyond the swapped System streams, which run
 * puts back after each call.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class MainTest {
    /**
     * BUAA holds one copy of C-0001 flagged N; PKU holds one copy each of B-0003 and C-0004
     * flagged Y. Tests append their own request count and request lines after this.
     */
    private static final String TWO_SCHOOLS = "2\nBUAA 1\nC-0001 1 N\nPKU 2\nB-0003 1 Y\nC-0004 1 Y\n";

    /**
     * Returns everything Main.main printed for the given input.
     */
    private static String run(String input) {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The original streams are restored in finally, so a test that throws does not leave later
        // tests reading or writing through the byte buffers.
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
            // Autoflush pushes each println through to log before it is read.
            System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
            Main.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // Decoded with the same charset used to encode, so the text round-trips.
        return log.toString(StandardCharsets.UTF_8);
    }

    /**
     * Checks only that each expected line appears somewhere, not their order. The appended "\n"
     * stops a match against a longer line that merely starts with the expected text.
     */
    private static void assertLogged(String log, String... lines) {
        for (String line : lines) {
            assertTrue(log.contains(line + "\n"), "missing: " + line + "\n" + log);
        }
    }

    @Test
    public void shelfLoanRefusesSecondCopyAndShelvesItAtNextArrangement() {
        // Two copies of B-0001 and of C-0001: each student's second borrow of the same title is
        // refused. On 01-04 BUAA-4 is lent B-0001 by the borrowing and returning librarian and
        // C-0001 by the self-service machine.
        String log = run("1\nBUAA 3\nA-0001 1 N\nB-0001 2 N\nC-0001 2 N\n7\n"
                + "[2023-01-01] BUAA-1 borrowed B-0001\n"
                + "[2023-01-01] BUAA-1 borrowed B-0001\n"
                + "[2023-01-01] BUAA-2 borrowed C-0001\n"
                + "[2023-01-01] BUAA-2 borrowed C-0001\n"
                + "[2023-01-01] BUAA-3 borrowed A-0001\n"
                + "[2023-01-04] BUAA-4 borrowed B-0001\n"
                + "[2023-01-04] BUAA-4 borrowed C-0001\n");
        assertLogged(log,
                "[2023-01-01] borrowing and returning librarian lent BUAA-B-0001 to BUAA-1",
                "[2023-01-01] borrowing and returning librarian refused lending BUAA-B-0001 to BUAA-1",
                "[2023-01-01] self-service machine lent BUAA-C-0001 to BUAA-2",
                "[2023-01-01] self-service machine refused lending BUAA-C-0001 to BUAA-2",
                "[2023-01-01] BUAA-3 queried A-0001 from self-service machine",
                "[2023-01-04] borrowing and returning librarian lent BUAA-B-0001 to BUAA-4",
                "[2023-01-04] self-service machine lent BUAA-C-0001 to BUAA-4");
        // A query of A-0001 is logged but no copy is lent to BUAA-3.
        assertFalse(log.contains("A-0001 to BUAA-3"), log);
    }

    @Test
    public void orderIsLentByOrderingLibrarianAtNextArrangement() {
        // One copy: BUAA-2 orders it on 01-02 while BUAA-1 holds it. After the return on 01-03,
        // the ordering librarian lends it to BUAA-2 on 01-04. The 01-05 request takes the run past
        // 01-04.
        String log = run("1\nBUAA 1\nB-0001 1 N\n4\n"
                + "[2023-01-01] BUAA-1 borrowed B-0001\n"
                + "[2023-01-02] BUAA-2 borrowed B-0001\n"
                + "[2023-01-03] BUAA-1 returned B-0001\n"
                + "[2023-01-05] BUAA-9 borrowed C-0001\n");
        assertLogged(log,
                "[2023-01-02] BUAA-2 ordered BUAA-B-0001 from ordering librarian",
                "[2023-01-02] ordering librarian recorded BUAA-2's order of BUAA-B-0001",
                "[2023-01-04] ordering librarian lent BUAA-B-0001 to BUAA-2",
                "[2023-01-04] BUAA-2 borrowed BUAA-B-0001 from ordering librarian");
    }

    @Test
    public void atMostThreeOrdersAStudentADay() {
        // Orders of C-0011 to C-0013 on 01-02 are recorded but C-0014 is not. The count starts
        // again on 01-03, so C-0015 is recorded.
        String log = run("1\nBUAA 1\nB-0001 1 N\n5\n"
                + "[2023-01-02] BUAA-5 borrowed C-0011\n"
                + "[2023-01-02] BUAA-5 borrowed C-0012\n"
                + "[2023-01-02] BUAA-5 borrowed C-0013\n"
                + "[2023-01-02] BUAA-5 borrowed C-0014\n"
                + "[2023-01-03] BUAA-5 borrowed C-0015\n");
        assertLogged(log,
                "[2023-01-02] ordering librarian recorded BUAA-5's order of BUAA-C-0013",
                "[2023-01-03] ordering librarian recorded BUAA-5's order of BUAA-C-0015");
        // The fourth order of the same day leaves no record.
        assertFalse(log.contains("order of BUAA-C-0014"), log);
    }

    @Test
    public void purchaseBuysAtLeastThreeCopiesOfBooksNoSchoolShares() {
        // No school holds B-0009, and PKU's only C-0002 is flagged N, so both are purchased on
        // 01-04 rather than transported. B-0009 goes to BUAA-1 and the spare copies are shelved.
        // On 01-05 BUAA-4 is lent one while BUAA-5 has to order.
        String log = run("2\nBUAA 1\nB-0001 1 N\nPKU 1\nC-0002 1 N\n5\n"
                + "[2023-01-02] BUAA-1 borrowed B-0009\n"
                + "[2023-01-02] BUAA-2 borrowed C-0002\n"
                + "[2023-01-05] BUAA-3 borrowed B-0009\n"
                + "[2023-01-05] BUAA-4 borrowed B-0009\n"
                + "[2023-01-05] BUAA-5 borrowed B-0009\n");
        assertLogged(log,
                "[2023-01-04] BUAA-B-0009 got purchased by purchasing department in BUAA",
                "[2023-01-04] BUAA-C-0002 got purchased by purchasing department in BUAA",
                "[2023-01-04] ordering librarian lent BUAA-B-0009 to BUAA-1",
                "[2023-01-04] ordering librarian lent BUAA-C-0002 to BUAA-2",
                "[2023-01-05] borrowing and returning librarian lent BUAA-B-0009 to BUAA-4",
                "[2023-01-05] BUAA-5 ordered BUAA-B-0009 from ordering librarian");
        assertFalse(log.contains("transported"), log);
    }

    @Test
    public void interSchoolLoanIsTransportedReceivedAndLent() {
        // BUAA lacks B-0003, and PKU's copy is flagged Y. It is transported from PKU on 01-01,
        // received by BUAA on 01-02, and lent to BUAA-1 that day.
        String log = run(TWO_SCHOOLS + "2\n"
                + "[2023-01-01] BUAA-1 borrowed B-0003\n"
                + "[2023-01-02] BUAA-2 borrowed C-0001\n");
        assertLogged(log,
                "[2023-01-01] PKU-B-0003 got transported by purchasing department in PKU",
                "[2023-01-02] PKU-B-0003 got received by purchasing department in BUAA",
                "[2023-01-02] purchasing department lent PKU-B-0003 to BUAA-1",
                "[2023-01-02] BUAA-1 borrowed PKU-B-0003 from purchasing department");
    }

    @Test
    public void returnShelvesBookAndFinesAndRepairsSmearedOne() {
        // The smeared B-0001 brings a fine and a repair on return, while C-0001 is collected by
        // the self-service machine with no fine. Both are lent again on 01-05 by the desk matching
        // their id letter.
        String log = run("1\nBUAA 2\nB-0001 1 N\nC-0001 1 N\n7\n"
                + "[2023-01-01] BUAA-1 borrowed B-0001\n"
                + "[2023-01-01] BUAA-2 borrowed C-0001\n"
                + "[2023-01-02] BUAA-1 smeared B-0001\n"
                + "[2023-01-02] BUAA-1 returned B-0001\n"
                + "[2023-01-02] BUAA-2 returned C-0001\n"
                + "[2023-01-05] BUAA-4 borrowed B-0001\n"
                + "[2023-01-05] BUAA-5 borrowed C-0001\n");
        assertLogged(log,
                "[2023-01-02] BUAA-1 got punished by borrowing and returning librarian",
                "[2023-01-02] borrowing and returning librarian received BUAA-1's fine",
                "[2023-01-02] BUAA-1 returned BUAA-B-0001 to borrowing and returning librarian",
                "[2023-01-02] BUAA-B-0001 got repaired by logistics division in BUAA",
                "[2023-01-02] self-service machine collected BUAA-C-0001 from BUAA-2",
                "[2023-01-05] borrowing and returning librarian lent BUAA-B-0001 to BUAA-4",
                "[2023-01-05] self-service machine lent BUAA-C-0001 to BUAA-5");
        // An unsmeared return is not punished.
        assertFalse(log.contains("BUAA-2 got punished"), log);
    }

    @Test
    public void interSchoolReturnGoesBackOnItsOwnSchoolsShelf() {
        // Both PKU books are returned in BUAA on 01-03, and the smeared C-0004 is repaired there.
        // B-0003 is transported back and received at PKU on 01-04, then lent to PKU-7 on 01-05.
        String log = run(TWO_SCHOOLS + "6\n"
                + "[2023-01-01] BUAA-1 borrowed B-0003\n"
                + "[2023-01-01] BUAA-2 borrowed C-0004\n"
                + "[2023-01-03] BUAA-1 returned B-0003\n"
                + "[2023-01-03] BUAA-2 smeared C-0004\n"
                + "[2023-01-03] BUAA-2 returned C-0004\n"
                + "[2023-01-05] PKU-7 borrowed B-0003\n");
        assertLogged(log,
                "[2023-01-03] PKU-B-0003 got transported by purchasing department in BUAA",
                "[2023-01-03] PKU-C-0004 got repaired by logistics division in BUAA",
                "[2023-01-04] PKU-B-0003 got received by purchasing department in PKU",
                "[2023-01-05] borrowing and returning librarian lent PKU-B-0003 to PKU-7");
    }

    @Test
    public void lostBookFinesStudentAndIsGone() {
        // A lost copy brings a fine and leaves the shelf, so BUAA-2 can only order B-0001 on
        // 01-04.
        String log = run("1\nBUAA 1\nB-0001 1 N\n3\n"
                + "[2023-01-01] BUAA-1 borrowed B-0001\n"
                + "[2023-01-02] BUAA-1 lost B-0001\n"
                + "[2023-01-04] BUAA-2 borrowed B-0001\n");
        assertLogged(log,
                "[2023-01-02] BUAA-1 got punished by borrowing and returning librarian",
                "[2023-01-02] borrowing and returning librarian received BUAA-1's fine",
                "[2023-01-04] BUAA-2 ordered BUAA-B-0001 from ordering librarian");
    }

    @Test
    public void requestsWaitingOnLastDayAreHandledAtEndOfInput() {
        String log = run("1\nBUAA 1\nB-0001 1 N\n2\n"
                + "[2023-01-01] BUAA-1 borrowed B-0001\n"
                + "[2023-01-01] BUAA-2 borrowed B-0001\n");
        // Requests from the final date are still processed: the output must end with BUAA-2's
        // order record, with nothing logged after it.
        assertTrue(log.endsWith("[2023-01-01] ordering librarian recorded BUAA-2's order of BUAA-B-0001\n"), log);
    }

    @Test
    public void requestFromUnlistedSchoolIsIgnored() {
        // XYZ is not among the listed schools, so its request leaves no output and the only copy
        // stays for BUAA-1.
        String log = run("1\nBUAA 1\nB-0001 1 N\n2\n"
                + "[2023-01-01] XYZ-1 borrowed B-0001\n"
                + "[2023-01-02] BUAA-1 borrowed B-0001\n");
        assertFalse(log.contains("XYZ"), log);
        assertLogged(log, "[2023-01-02] borrowing and returning librarian lent BUAA-B-0001 to BUAA-1");
    }
}
