/**
 * A group's path: each step lists the wires (sprite indexes) it activates. One step runs per
 * update, in order, and nothing runs after the last.
 */
public final class EventSequence {

    private final int[][] steps;
    private int nextStep;

    public EventSequence(int[][] steps) {
        this.steps = steps;
    }

    public void reset() {
        nextStep = 0;
    }

    public void update(long time) {
        // After the last step, updates do nothing until reset sets nextStep back to 0.
        if (nextStep < steps.length) {
            for (int i = 0; i < steps[nextStep].length; ++i) {
                GameScreen2.activateSprite(steps[nextStep][i]);
            }
            ++nextStep;
        }
    }
}
