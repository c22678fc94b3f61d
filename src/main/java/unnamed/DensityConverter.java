/*
 * Converts lengths between sp, dp and pixels from the density and font scale that implementers
 * supply; every other method is a default built on those two. Pixels are dp times density, and sp
 * becomes dp through the font scale, or through a FontScaleTable curve when the scale is at least
 * 1.03 and a curve exists. Sizes travel as longs holding two raw float bit patterns, width high
 * and height low.
 */
package unnamed;

public interface DensityConverter {
   default int roundToPx(long sp) {
      return Math.round(spToPx(sp));
   }

   default float spToDp(long sp) {
      // A mismatched unit type is passed to ErrorReporter before the value is read.
      if (!UnitTypes.equal(TextUnits.getType(sp), 4294967296L)) {
         ErrorReporter.report("Only Sp can convert to Px");
      }
      float[] scaleKeys = FontScaleTable.SCALE_KEYS;
      // Large font scales follow a non-linear curve when one is available
      if (getFontScale() >= 1.03F) {
         FontScaleCurve curve = FontScaleTable.forScale(getFontScale());
         // With no curve for this scale the conversion stays linear: 14 sp at scale 1.5 gives 21.
         if (curve == null) {
            float value = TextUnits.getValue(sp);
            return getFontScale() * value;
         }
         return curve.convert(TextUnits.getValue(sp));
      }
      float value = TextUnits.getValue(sp);
      return getFontScale() * value;
   }

   default int roundPxValue(float dp) {
      float px = dpToPx(dp);
      // An infinite pixel value returns Integer.MAX_VALUE instead of going through Math.round.
      if (Float.isInfinite(px)) {
         return Integer.MAX_VALUE;
      }
      return Math.round(px);
   }

   float getDensity();

   // 9205357640488583168L marks an unspecified size
   default long toPxSize(long size) {
      if (size != 9205357640488583168L) {
         float x = dpToPx(PackedSize.getWidth(size));
         float y = dpToPx(PackedSize.getHeight(size));
         // Width fills the high 32 bits and height the low 32; the mask keeps the sign bits of y
         // out of x.
         return (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 0xffffffffL;
      }
      return 9205357640488583168L;
   }

   default float spToPx(long sp) {
      if (!UnitTypes.equal(TextUnits.getType(sp), 4294967296L)) {
         ErrorReporter.report("Only Sp can convert to Px");
      }
      // Example: 14 sp at scale 1.0 and density 2.0 is 14 dp, then 28 px.
      return dpToPx(spToDp(sp));
   }

   float getFontScale();

   default long pxToSp(float px) {
      return dpToSp(pxToDp(px));
   }

   default float intPxToDp(int pixels) {
      return pixels / getDensity();
   }

   default long dpToSp(float dp) {
      float[] scaleKeys = FontScaleTable.SCALE_KEYS;
      if (getFontScale() >= 1.03F) {
         FontScaleCurve curve = FontScaleTable.forScale(getFontScale());
         // Reverses spToDp, using the curve's inverse when one exists, and packs the result with
         // the same unit type that spToDp accepts.
         return UnitForm.pack(curve != null ? curve.inverse(dp) : dp / getFontScale(), 4294967296L);
      }
      return UnitForm.pack(dp / getFontScale(), 4294967296L);
   }

   default float pxToDp(float px) {
      return px / getDensity();
   }

   default long toDpSize(long size) {
      if (size != 9205357640488583168L) {
         // Reads the high and low 32 bits back as pixel floats and turns each into dp, undoing
         // toPxSize.
         return DpSizeFactory.create(pxToDp(Float.intBitsToFloat((int) (size >> 32))), pxToDp(Float.intBitsToFloat((int) (size & 0xffffffffL))));
      }
      return 9205357640488583168L;
   }

   default float dpToPx(float dp) {
      return getDensity() * dp;
   }
}
