// Stands in for the phone's ISO-DEP link to a tapped card: a Robolectric shadow of IsoDep that hands each transceive to the EmvCard behind the tag.
package devices;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

/**
 * Enable with {@code @Config(shadows = EmvCardIsoDep.class)}. For a Tag made by an {@link NfcDevice},
 * transceive is answered by that device (TagLostException once it is moved away); for any other Tag
 * it behaves as Robolectric's ShadowIsoDep (canned answers).
 */
@Implements(IsoDep.class)
public class EmvCardIsoDep extends ShadowIsoDep {

    @RealObject
    private IsoDep realIsoDep;

    private Tag tag;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        this.tag = tag;
        if (tag != null) {
            // Run the framework constructor too, so getTag() and the historical bytes are those of the tag.
            Shadow.invokeConstructor(IsoDep.class, realIsoDep, ClassParameter.from(Tag.class, tag));
        }
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        NfcDevice device = NfcDevice.behind(tag);
        if (device != null) {
            return device.transceive(data);
        }
        return super.transceive(data);
    }
}
