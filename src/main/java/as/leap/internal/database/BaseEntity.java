/*
 * Empty base class that entity types extend so BaseDao can work with them.
 */
package as.leap.internal.database;

public abstract class BaseEntity {
}
