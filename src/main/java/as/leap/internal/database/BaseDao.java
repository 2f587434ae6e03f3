package as.leap.internal.database;

/**
 * Base type for data access objects, tied to one entity type.
 */
public abstract class BaseDao<T extends BaseEntity> {

}
