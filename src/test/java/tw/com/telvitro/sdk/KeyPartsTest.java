package tw.com.telvitro.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyPartsTest {

    @Test
    public void prefixStripperDropsTheFirstTwoCharactersOfALongerValue() {
        PrefixStripper stripper = new PrefixStripper();
        stripper.setValue("QMkey");
        assertEquals("key", stripper.stripPrefix());
        // A one-character value comes back unchanged rather than being cut.
        stripper.setValue("Q");
        assertEquals("Q", stripper.stripPrefix());
    }

    @Test
    public void carriageReturnGuardReplacesAValueStartingWithCarriageReturn() {
        CarriageReturnGuard guard = new CarriageReturnGuard();
        guard.setValue("\rkey");
        assertEquals("EAST", guard.guardCarriageReturn());
        // Only a leading carriage return causes the replacement; one later in the value is kept.
        guard.setValue("k\r");
        assertEquals("k\r", guard.guardCarriageReturn());
    }

    @Test
    public void singleLineFilterEmptiesAValueHoldingALineFeed() {
        SingleLineFilter filter = new SingleLineFilter();
        filter.setValue("a\nb");
        assertEquals("", filter.singleLineOrEmpty());
        // A lone carriage return is not a line break here, so the value survives.
        filter.setValue("a\rb");
        assertEquals("a\rb", filter.singleLineOrEmpty());
    }

    @Test
    public void lineSeparatorNormalizerDropsCarriageReturnsAndMapsLineFeeds() {
        LineSeparatorNormalizer normalizer = new LineSeparatorNormalizer();
        normalizer.setValue("a\r\nb");
        // The expected text uses the host's separator, so the exact bytes differ between
        // platforms.
        assertEquals("a" + System.getProperty("line.separator") + "b", normalizer.normalizeLineSeparators());
    }
}
