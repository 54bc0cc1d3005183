// Stand-in for Realm's @PrimaryKey (Realm's native core cannot run here): marks the field that
// copyToRealmOrUpdate of the in-memory stand-in matches on.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
