/*
 * Each static field of every nested class of R must hold an id whose resource type is that class's
 * simple name and whose entry is the field's own name; the total number of fields checked must be
 * 582.
 */
package velrera.dubai;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyConstantOfRNamesItsOwnResourceInTheApk() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int count = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field f : type.getDeclaredFields()) {
				int id = f.getInt(null);
				// The field name is the message here, and the type name is the message on the next
				// line, so a failure names the entry at fault.
				assertEquals(f.getName(), type.getSimpleName(), res.getResourceTypeName(id));
				assertEquals(type.getSimpleName(), f.getName(), res.getResourceEntryName(id));
				count++;
			}
		}
		assertEquals(582, count);
	}
}
