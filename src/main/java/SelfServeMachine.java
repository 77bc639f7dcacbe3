// the self-service machine: C book id -> copies waiting to go back on the shelf
public class SelfServeMachine extends SupplyDepartment {
}
