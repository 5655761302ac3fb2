/**
 * Empty public class with no fields, constructors or methods at all.
 */
public class $r8$backportedMethods$utility$Byte$1$toUnsignedLong {
}
