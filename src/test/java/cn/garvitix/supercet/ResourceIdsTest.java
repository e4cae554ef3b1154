/*
 * Walks every nested class of R, reads each int field as a resource id, and checks that the
 * resource table names that id with the field's own type and name. Ids the table does not hold are
 * skipped, and the run has to compare more than 100 ids to pass.
 */
package cn.garvitix.supercet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every R.java id whose resource res/ defines resolves to that same type and name in the resource table. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void everyFixedIdMatchesTheResourceTable() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // Styleable fields are int arrays and attribute indexes rather than resource ids, so
            // getInt would fail on the arrays.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field f : type.getFields()) {
                int id = f.getInt(null);
                String name;
                try {
                    // The returned name has the form package:type/entry; a NotFoundException means
                    // the table has no such id, and the field is left unchecked.
                    name = res.getResourceName(id);
                } catch (Resources.NotFoundException notShipped) {
                    continue;
                }
                // Only the part after the colon has dots turned into underscores, matching R field
                // names, so a style entry Theme.App compares as Theme_App while the package keeps
                // its dots.
                assertEquals("cn.garvitix.supercet:" + type.getSimpleName() + "/" + f.getName(),
                        name.substring(0, name.indexOf(':') + 1) + name.substring(name.indexOf(':') + 1).replace('.', '_'));
                checked++;
            }
        }
        // The count keeps a run that skipped nearly everything from passing.
        assertTrue("no resource checked", checked > 100);
    }
}
