package com.dramelix.search;

class DecayMath {

    /**
     * Fewer than 3 prior hits halve per day, otherwise 0.9057 per day, plus ln(1 + hours elapsed).
     * Count 5, one day: score*0.9057 + ln 25 (about 3.22). Count 0 returns only the bonus.
     */
    public static float decayScore(float current, int count, long curTime, long lastTime) {
        float factor = count < 3 ? 0.5f : 0.9057f;

        // elapsed time in days
        float days = (curTime - lastTime) / 8.64E07F;
        float delta = logFactor(lastTime, curTime, 24.0f * days);

        if (count > 0) {
            return scaleByPower(current, days, factor, delta);
        } else {
            return delta;
        }
    }

    /**
     * Same decay with no bonus.
     */
    public static float initialScore(float current, int count, long curTime, long lastTime) {
        float days = (curTime - lastTime) / 8.64E07F;

        return scaleByPower(current, days, count < 3 ? 0.5f : 0.9057f, 0f);
    }

    public static float scaleByPower(float base, float index, float factor, float delta) {
        return (float) Math.pow(factor, index) * base + delta;
    }

    /**
     * Log-scaled weight of the elapsed time; lastHitTime == 0 means not hit recently.
     */
    private static float logFactor(long lastHitTime, long nowTime, float time) {
        // lastHitTime 0 gives a fixed ln 11, the value for 10 hours.
        if (lastHitTime == 0) {
            return (float) Math.log(11);
        }

        return (float) Math.log(1 + time);
    }

}
