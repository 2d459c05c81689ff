// Stand-in for the product's bean marker: a class of which the application context keeps one
// instance (WTCAppContextHelper.getBean).
package kd.wtc.wtbs.common.bean.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SingletonBean {
}
