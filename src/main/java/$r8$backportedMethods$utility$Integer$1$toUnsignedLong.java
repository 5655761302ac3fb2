/**
 * Empty public class; it has no state and no behavior.
 */
public class $r8$backportedMethods$utility$Integer$1$toUnsignedLong {
}
