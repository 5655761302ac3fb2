/**
 * Empty public class with no fields, constructors or methods declared.
 */
public class $r8$backportedMethods$utility$Short$1$toUnsignedLong {
}
