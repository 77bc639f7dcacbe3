// the borrowing and returning librarian's desk: B book id -> copies waiting to go back on the shelf
public class LoanReturnLibrarian extends SupplyDepartment {
}
