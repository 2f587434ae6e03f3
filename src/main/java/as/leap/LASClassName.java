package as.leap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define the name on LASCloud for a subclass of {@link LASObject}.
 * <p>
 * possible usage:<br>
 * <pre>
 * &#64;LASClassName("UserProfile")
 * public class UserProfile extends LASObject {
 * }
 * </pre>
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LASClassName {

    /**
     * The LASCloud API side Class Name.
     *
     * @return the assigned Class name
     */
    String value();
}
