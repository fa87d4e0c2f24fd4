// Stands in for the device's five-band equalizer (android.media.audiofx.Equalizer): its band level
// range, the centre frequency of each band, its presets with their names and band levels, and band
// levels and a current preset that read back what was set. A Robolectric shadow, registered in
// robolectric.properties.
package com.pelnotra.online.offline.bestquality.standins;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/** Answers as a device's equalizer does: five bands of -1500..1500 mB and a handful of presets. */
@Implements(Equalizer.class)
public class EqualizerStandIn extends ShadowEqualizer {

    private static final short LOWEST = -1500, HIGHEST = 1500;
    /** Centre frequencies in milliHertz. */
    private static final int[] CENTRES = {60_000, 250_000, 1_000_000, 4_000_000, 14_000_000};
    private static final String[] PRESETS = {"Flat", "Warm", "Vocal", "Bright", "Rock"};
    /** Each preset's band levels in millibels. */
    private static final short[][] LEVELS = {{0, 0, 0, 0, 0}, {600, 300, 0, -200, -400}, {-300, 0, 500, 300, -100},
            {-400, -200, 0, 300, 600}, {400, 200, -200, 200, 400}};
    /** Until a preset is used the bands are at 0 mB, as in "Flat". */
    private static final short FLAT = 0;

    /** What is read before anything is set; band levels and the current preset then read back what was set. */
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
        int band = p.limit() >= 8 ? p.getInt(4) : 0;
        switch (p.getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                return answer(AudioEffect.concatArrays(AudioEffect.shortToByteArray(LOWEST), AudioEffect.shortToByteArray(HIGHEST)));
            case Equalizer.PARAM_BAND_LEVEL:
                return answer(AudioEffect.shortToByteArray(LEVELS[FLAT][band]));
            case Equalizer.PARAM_CENTER_FREQ:
                return answer(AudioEffect.intToByteArray(CENTRES[band]));
            case Equalizer.PARAM_CURRENT_PRESET:
                return answer(AudioEffect.shortToByteArray(FLAT));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return answer(AudioEffect.shortToByteArray((short) PRESETS.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                // The name as the device gives it: ISO-8859-1 bytes ending with a zero.
                return answer((PRESETS[band] + "\0").getBytes(StandardCharsets.ISO_8859_1));
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    /** usePreset also sets the preset's band levels; a preset the device lacks is refused. */
    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
            short preset = AudioEffect.byteArrayToShort(value);
            if (preset < 0 || preset >= PRESETS.length) {
                return AudioEffect.ERROR_BAD_VALUE;
            }
            for (int band = 0; band < CENTRES.length; band++) {
                byte[] bandLevel = AudioEffect.concatArrays(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL),
                        AudioEffect.intToByteArray(band));
                super.native_setParameter(bandLevel.length, bandLevel, 2, AudioEffect.shortToByteArray(LEVELS[preset][band]));
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }

    private static Optional<ByteBuffer> answer(byte[] value) {
        return Optional.of(ByteBuffer.wrap(value).asReadOnlyBuffer());
    }
}
