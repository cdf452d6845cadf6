/*
 * Pins TileAction's equality: the same kind and the same TileService instance give equal objects
 * with equal hash codes. A second TileService with the same kind makes them unequal.
 */
package app.clash.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.mivario.clash.TileService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileActionTest {
    @Test
    public void equalOnlyForTheSameKindAndTarget() {
        TileService tile = new TileService();
        assertEquals(new TileAction(0, tile), new TileAction(0, tile));
        assertEquals(new TileAction(0, tile).hashCode(), new TileAction(0, tile).hashCode());
        assertNotEquals(new TileAction(0, tile), new TileAction(0, new TileService()));
    }
}
