/**
 * Empty interface that Menu implements; it declares no members.
 */
public interface Common {
}
