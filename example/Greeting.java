/*
 * Builds a greeting by joining a salutation, a comma and space, a name and punctuation, then
 * prints it once with every argument null and once with all three given.
 */
import org.demo.dependent.Mark;
import org.demo.dependent.MyDefaultValue;

public class Greeting {

    @Mark
    static String greet(@MyDefaultValue("Hello") String salutation,
                        @MyDefaultValue("world") String name,
                        String punctuation) {
        return salutation + ", " + name + punctuation;
    }

    public static void main(String[] args) {
        System.out.println(greet(null, null, null));
        System.out.println(greet("Hi", "Ada", "!"));
    }
}
