/*
 * Eases a value from a start b by a change c, driven by progress t that normally runs from 0 to 1.
 * The public ease method picks a curve by an integer code, either by calling one of the static
 * helpers or by using an inline in-out formula. The helper curves start at b when t is 0 and end
 * at or very near b + c when t is 1. Composite codes join two helpers at the halfway point. There
 * is no shared state, so every method is a pure static function of its arguments.
 */
package com.ralvavan.playeranime;

// Penner-style easing curves: t is the progress in [0, 1], b the start value and c the change.
public final class Easing2 {
   /**
    * The cubic term 2.70158t³ minus 1.70158t² dips below b before rising. At t = 0.5 it gives 0.25
    * × (1.35079 − 1.70158) ≈ −0.088, which is about 9% of c under b. At t = 1 it gives exactly b +
    * c, since 2.70158 − 1.70158 = 1. Dividing by 1 leaves t unchanged, so the duration is fixed at
    * 1.
    */
   private static float backEaseIn(float t, float b, float c) {
      return c * (t /= 1.0F) * t * (2.70158F * t - 1.70158F) + b;
   }
   /**
    * Mirror of backEaseIn with t shifted to t − 1. At t = 0.9 the bracket is 0.01 × 1.431 + 1 ≈
    * 1.014, so the value overshoots b + c before settling on it at t = 1.
    */
   private static float backEaseOut(float t, float b, float c) {
      return c * ((t = t / 1.0F - 1.0F) * t * (2.70158F * t + 1.70158F) + 1.0F) + b;
   }
   /**
    * Evaluates bounceEaseOut at 1 − t and subtracts the result from c. At t = 0 that is c − c + b
    * = b, and at t = 1 it is c − 0 + b = b + c.
    */
   private static float bounceEaseIn(float t, float b, float c) {
      return c - bounceEaseOut(1.0F - t, 0.0F, c) + b;
   }
   /**
    * Four parabolic arcs of the form 7.5625 × (t − centre)², resting on floors of 0, 0.75, 0.9375
    * and 0.984375, chosen by the band t falls in. Each later arc is smaller, which gives shrinking
    * bounces. At t = 1 the last band gives 7.5625 × 0.04545456² + 0.984375 ≈ 1, so the result is
    * about b + c.
    */
   private static float bounceEaseOut(float t, float b, float c) {
      return (t /= 1.0F) < 0.36363636363636365D?c * (7.5625F * t * t) + b:(t < 0.7272727272727273D?c * (7.5625F * (t -= 0.54545456F) * t + 0.75F) + b:(t < 0.9090909090909091D?c * (7.5625F * (t -= 0.8181818F) * t + 0.9375F) + b:c * (7.5625F * (t -= 0.95454544F) * t + 0.984375F) + b));
   }
   private static float circEaseIn(float t, float b, float c) {
      // Quarter circle: t = 0 gives −c × (1 − 1) + b = b, and t = 1 gives −c × (0 − 1) + b = b +
      // c. A t beyond [−1, 1] makes the square-root argument negative, and Math.sqrt then returns
      // NaN.
      return (float) ((double) (-c) * (Math.sqrt((double) (1.0F - (t = t / 1.0F) * t)) - 1.0D) + (double) b);
   }
   private static float circEaseOut(float t, float b, float c) {
      // With t shifted to t − 1, t = 0 gives √0 and so b, while t = 1 gives √1 and so b + c. A t
      // outside [0, 2] yields NaN.
      return (float) ((double) c * Math.sqrt((double) (1.0F - (t = t / 1.0F - 1.0F) * t)) + (double) b);
   }
   private static float cubicEaseIn(float t, float b, float c) {
      return c * (t /= 1.0F) * t * t + b;
   }
   private static float cubicEaseOut(float t, float b, float c) {
      // Shifting t by −1 flips the cubic: t = 0 gives −1 + 1 = 0 and t = 1 gives 0 + 1 = 1. The
      // motion therefore starts fast and slows into b + c.
      return c * ((t = t / 1.0F - 1.0F) * t * t + 1.0F) + b;
   }
   private static float elasticEaseIn(float t, float b, float c) {
      // The end points are returned directly. At t = 0 the oscillation formula would otherwise be
      // off from b by up to c × 2⁻¹⁰.
      if(t == 0.0D) {
         return b;
      } else if((t /= 1.0F) == 1.0D) {
         return b + c;
      } else {
         // Period is 0.3 and s = 0.3 / 4 = 0.075 sets the phase. The other branch only runs when c
         // is positive and not zero; it yields 0.3 / (2 pi) * asin(1), which also equals 0.075.
         float s = c == 0.0F || c < Math.abs(c)?0.075F:(float)(0.04774648482484337D * Math.asin((double) (c / c)));
         t -= 1.0F;
         // With t shifted into [−1, 0), the swing c × 2^(10t) grows from c/1024 at the start to c
         // at the end, so the wiggles widen as the curve nears its target.
         double amplitude = (double) c * Math.pow(2.0D, (double) (10.0F * t));
         // Sine with period 0.3, phase-shifted by s and negated. As t nears 1 the angle is (0 −
         // 0.075) × 2π / 0.3 = −π/2, so the value approaches −(−1) × c + b = b + c.
         return (float)(-(Math.sin((double) (t * 1.0F - s) * 6.283185307179586D / 0.30000001192092896D) * amplitude) + (double) b);
      }
   }
   private static float elasticEaseOut(float t, float b, float c) {
      if(t == 0.0F) {
         return b;
      } else if((t /= 1.0F) == 1.0F) {
         return b + c;
      } else {
         float s = c == 0.0F || c < Math.abs(c)?0.075F:(float) (0.04774648482484337D * Math.asin((double) (c / c)));
         // The swing c × 2^(−10t) shrinks from c near t = 0 to c/1024 at t = 1, so the overshoot
         // around b + c dies out.
         double amplitude = (double) c * Math.pow(2.0D, (double) (-10.0F * t));
         return (float) (Math.sin((double) (t * 1.0F - s) * 6.283185307179586D / 0.30000001192092896D) * amplitude + (double) c + (double) b);
      }
   }
   private static float expoEaseIn(float t, float b, float c) {
      // t = 0 is special-cased because c × 2^(−10) ≈ 0.000977c would otherwise leave the start
      // slightly above b.
      return (float) (t == 0.0F?(double) b:(double) c * Math.pow(2.0D, (double) (10.0F * (t / 1.0F - 1.0F))) + (double) b);
   }
   public static float expoEaseOut(float t, float b, float c) {
      // t = 1 is special-cased because 1 − 2⁻¹⁰ would otherwise stop just short of b + c.
      return (float) (t == 1.0F?(double) (b + c):(double) c * (-Math.pow(2.0D, (double)(-10.0F * t / 1.0F)) + 1.0D) + (double) b);
   }
   private static float quadEaseIn(float t, float b, float c) {
      return c * (t /= 1.0F) * t + b;
   }
   private static float quadEaseOut(float t, float b, float c) {
      // −c × t × (t − 2) is an upside-down parabola. At t = 0.5 it gives −c × 0.5 × −1.5 = 0.75c,
      // so three quarters of the change is already done.
      return -c * (t /= 1.0F) * (t - 2.0F) + b;
   }
   private static float quartEaseIn(float t, float b, float c) {
      return c * (t /= 1.0F) * t * t * t + b;
   }
   private static float quintEaseIn(float t, float b, float c) {
      return c * (t /= 1.0F) * t * t * t * t + b;
   }
   private static float quartEaseOut(float t, float b, float c) {
      // With t − 1 in [−1, 0], (t − 1)⁴ − 1 runs from 0 down to −1, and the leading minus turns
      // that into 0 up to c.
      return -c * ((t = t / 1.0F - 1.0F) * t * t * t - 1.0F) + b;
   }
   private static float quintEaseOut(float t, float b, float c) {
      return c * ((t = t / 1.0F - 1.0F) * t * t * t * t + 1.0F) + b;
   }
   public static float quartEaseInOut(float t, float b, float c) {
      // Time is doubled. Below 1, the first half eases in toward b + c/2. Otherwise t is shifted
      // by −2 and eases out to b + c. At t = 0.5 the second branch runs with t = −1 and gives −c/2
      // × (1 − 2) + b = b + c/2.
      return (t /= 0.5F) < 1.0F?c / 2.0F * t * t * t * t + b:-c / 2.0F * ((t -= 2.0F) * t * t * t - 2.0F) + b;
   }
   private static float sineEaseIn(float t, float b, float c) {
      // −c × cos(tπ/2) + c runs from 0 at t = 0 to c at t = 1. It starts slowly because cosine is
      // flat near 0.
      return (float) ((double)(-c) * Math.cos((double) (t / 1.0F) * 1.5707963267948966D) + (double) c + (double) b);
   }
   private static float sineEaseOut(float t, float b, float c) {
      return (float) ((double) c * Math.sin((double) (t / 1.0F) * 1.5707963267948966D) + (double) b);
   }
   public static float sineEaseInOut(float t, float b, float c) {
      // Half a cosine period over t: cos 0 − 1 = 0 gives b, cos π − 1 = −2 gives b + c, and t =
      // 0.5 gives b + c/2.
      return (float)((double)(-c / 2.0F) * (Math.cos(3.141592653589793D * (double)t / 1.0D) - 1.0D) + (double)b);
   }
   /**
    * Dispatches on easingCode and reuses b as the result. The two-part codes run the first curve
    * over t × 2 with change c/2, then the second over t × 2 − 1 starting from b + c/2, so the
    * halves meet at b + c/2. For code 20 at t = 0.25, quadEaseOut(0.5, b, c/2) gives b + 0.375c.
    * Unused codes fall to the default linear case.
    */
   public static float ease(int easingCode, float t, float b, float c) {
      float s;
      switch(easingCode) {
         case 1:
            // Linear: t = 0.3 gives b + 0.3c.
            b = c * (t /= 1.0F) + b;
            break;
         case 2:
            b = bounceEaseIn(t, b, c);
            break;
         case 3:
            b = expoEaseOut(t, b, c);
            break;
         case 4:
            b = expoEaseIn(t, b, c);
            break;
         case 5:
            // Exponential in-out. t = 0 leaves b as passed, and t = 1 adds c exactly. Otherwise
            // the doubled time picks a half: t = 0.5 becomes 1 and takes the second branch, giving
            // (−1 + 2) × c/2 + b = b + c/2.
            if(t != 0.0F) {
               if(t == 1.0F) {
                  b += c;
               } else if((t /= 0.5F) < 1.0F) {
                  b = (float)(Math.pow(2.0D, (double) ((t - 1.0F) * 10.0F)) * (double) (c / 2.0F) + (double) b);
               } else {
                  b = (float)((-Math.pow(2.0D, (double) ((t - 1.0F) * -10.0F)) + 2.0D) * (double) (c / 2.0F) + (double) b);
               }
            }
            break;
         case 6:
            b = elasticEaseIn(t, b, c);
            break;
         case 7:
            b = quadEaseOut(t, b, c);
            break;
         case 8:
            b = quadEaseIn(t, b, c);
            break;
         case 9:
            // Quadratic in-out. Doubled time below 1 eases in. Otherwise t − 1 feeds an
            // upside-down parabola that reaches b + c/2 at t = 0.5 and b + c at t = 1.
            if((t /= 0.5F) < 1.0F) {
               b = c / 2.0F * t * t + b;
            } else {
               b = -c / 2.0F * ((t -= 1.0F) * (t - 2.0F) - 1.0F) + b;
            }
            break;
         case 10:
            b = sineEaseIn(t, b, c);
            break;
         case 11:
            b = sineEaseOut(t, b, c);
            break;
         case 12:
            b = sineEaseInOut(t, b, c);
            break;
         case 16:
            b = t < 0.5F?sineEaseOut(t * 2.0F, b, c / 2.0F):sineEaseIn(t * 2.0F - 1.0F, c / 2.0F + b, c / 2.0F);
            break;
         case 20:
            b = t < 0.5F?quadEaseOut(t * 2.0F, b, c / 2.0F):quadEaseIn(t * 2.0F - 1.0F, c / 2.0F + b, c / 2.0F);
            break;
         case 21:
            b = cubicEaseIn(t, b, c);
            break;
         case 22:
            b = cubicEaseOut(t, b, c);
            break;
         case 23:
            b = t < 0.5F?cubicEaseOut(t * 2.0F, b, c / 2.0F):cubicEaseIn(t * 2.0F - 1.0F, c / 2.0F + b, c / 2.0F);
            break;
         case 24:
            b = quartEaseIn(t, b, c);
            break;
         case 25:
            b = quartEaseOut(t, b, c);
            break;
         case 26:
            b = quartEaseInOut(t, b, c);
            break;
         case 27:
            b = t < 0.5F?quartEaseOut(t * 2.0F, b, c / 2.0F):quartEaseIn(t * 2.0F - 1.0F, c / 2.0F + b, c / 2.0F);
            break;
         case 28:
            b = quintEaseIn(t, b, c);
            break;
         case 29:
            b = quintEaseOut(t, b, c);
            break;
         case 30:
            // Quint in-out. At t = 0.5 the second branch runs with t = −1 and returns c/2 × (−1 +
            // 2) + b = b + c/2.
            b = ((t /= 0.5F) < 1.0F?c / 2.0F * t * t * t * t * t + b:c / 2.0F * ((t -= 2.0F) * t * t * t * t + 2.0F) + b);
            break;
         case 31:
            b = t < 0.5F?quintEaseOut(t * 2.0F, b, c / 2.0F):quintEaseIn(t * 2.0F - 1.0F, c / 2.0F + b, c / 2.0F);
            break;
         case 35:
            b = t < 0.5F?expoEaseOut(t * 2.0F, b, c / 2.0F):expoEaseIn(t * 2.0F - 1.0F, c / 2.0F + b, c / 2.0F);
            break;
         case 36:
            b = circEaseIn(t, b, c);
            break;
         case 37:
            b = circEaseOut(t, b, c);
            break;
         case 38:
            if((t /= 0.5F) < 1.0F) {
               // Circular in-out. The first half traces −c/2 × (√(1 − t²) − 1) and reaches b + c/2
               // at doubled t = 1. The second half shifts t by −2, so √(1 − (−1)²) + 1 = 1 also
               // gives b + c/2 at the join.
               b = (float)((Math.sqrt((double) (1.0F - t * t)) - 1.0D) * (double)(-c / 2.0F) + (double)b);
            } else {
               b = (float)((Math.sqrt((double) (1.0F - (t -= 2.0F) * t)) + 1.0D) * (double) (c / 2.0F) + (double) b);
            }
            break;
         case 39:
            b = t < 0.5F?circEaseOut(t * 2.0F, b, c / 2.0F):circEaseIn(t * 2.0F - 1.0F, c / 2.0F + b, c / 2.0F);
            break;
         case 40:
            b = elasticEaseOut(t, b, c);
            break;
         case 42:
            // Elastic in-out with period 0.45, each half at half amplitude. t = 0 leaves b, and a
            // doubled t equal to 2 means t was 1, so c is added exactly. s comes out as 0.1125 on
            // either branch, since 0.07161972 × asin(1) ≈ 0.1125.
            if(t != 0.0F) {
               if((t /= 0.5F) == 2.0F) {
                  b += c;
               } else {
                  s = c == 0.0F || c < Math.abs(c)?0.1125F:(float)(0.07161972249407814D * Math.asin((double) (c / c)));
                  if(t < 1.0F) {
                     t -= 1.0F;
                     // The growing swing c × 2^(10t) is scaled by −0.5. Near the midpoint, sin((0
                     // − 0.1125) × 2π / 0.45) = −1, which gives b + c/2.
                     double amplitude = (double) c * Math.pow(2.0D, (double) (10.0F * t));
                     b = (float)(Math.sin((double) (1.0F * t - s) * 6.283185307179586D / 0.44999998807907104D) * amplitude * -0.5D + (double)b);
                  } else {
                     t -= 1.0F;
                     // The shrinking swing c × 2^(−10t) acts around b + c at half strength. Just
                     // past the midpoint it starts at −0.5c + c, which is c/2 above b.
                     double amplitude = (double) c * Math.pow(2.0D, (double) (-10.0F * t));
                     b = (float)(Math.sin((double) (1.0F * t - s) * 6.283185307179586D / 0.44999998807907104D) * amplitude * 0.5D + (double) c + (double) b);
                  }
               }
            }
            break;
         case 43:
            b = t < 0.5F?elasticEaseOut(t * 2.0F, b, c / 2.0F):elasticEaseIn(t * 2.0F - 1.0F, c / 2.0F + b, c / 2.0F);
            break;
         case 44:
            b = backEaseOut(t, b, c);
            break;
         case 45:
            b = backEaseIn(t, b, c);
            break;
         case 46:
            // Back in-out with an overshoot factor of 2.5949097 rather than 1.70158. At doubled t
            // = 1 the second branch runs with t = −1 and gives c/2 × (1 × (−1) + 2) + b = b + c/2.
            b = (t /= 0.5F) < 1.0F?(3.5949097F * t - 2.5949097F) * (t * t) * (c / 2.0F) + b:c / 2.0F * ((t -= 2.0F) * t * (3.5949097F * t + 2.5949097F) + 2.0F) + b;
            break;
         case 47:
            b = t < 0.5F?backEaseOut(t * 2.0F, b, c / 2.0F):backEaseIn(t * 2.0F - 1.0F, c / 2.0F + b, c / 2.0F);
            break;
         case 48:
            b = bounceEaseOut(t, b, c);
            break;
         case 50:
            // Both halves are computed from 0, scaled by 0.5 and shifted by b; the second half is
            // also raised by c / 2. Unlike code
            // 51, the first half here is bounce-in and the second is bounce-out.
            b = t < 0.5F?bounceEaseIn(t * 2.0F, 0.0F, c) * 0.5F + b:bounceEaseOut(t * 2.0F - 1.0F, 0.0F, c) * 0.5F + c * 0.5F + b;
            break;
         case 51:
            b = t < 0.5F?bounceEaseOut(t * 2.0F, b, c / 2.0F):bounceEaseIn(t * 2.0F - 1.0F, c / 2.0F + b, c / 2.0F);
            break;
         case 63:
            // Cubic in-out, while code 23 is the out-then-in form. At t = 0.5 it gives c/2 ×
            // ((−1)³ + 2) + b = b + c/2.
            b = (t /= 0.5F) < 1.0F?c / 2.0F * t * t * t + b:c / 2.0F * ((t -= 2.0F) * t * t + 2.0F) + b;
            break;
         default:
            new StringBuilder("unknown easingCode : ").append(easingCode).append(" ... use linear instead");
            // Unknown codes fall back to the linear formula of case 1.
            b = c * (t /= 1.0F) + b;
      }
      return b;
   }
}
