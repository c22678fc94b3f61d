/*
 * Moves the editor's cursor smoothly between positions by animating four values over 120 ms: top,
 * left, height and the x where the cursor's line ends. snapshotPosition records the current cursor
 * geometry as start values, so it has to run before the cursor moves. After the move,
 * updateTargets builds fresh animators from those start values to the new geometry, and
 * startAnimations runs them. lastUpdate throttles this cycle: within 100 ms of the previous
 * startAnimations call, no animation is built or started. Each frame of the top animator schedules
 * a redraw of the editor.
 */
package unnamed;

import android.animation.ValueAnimator;

/// 光标动画器
public final class CursorAnimator implements CursorMotion, ValueAnimator.AnimatorUpdateListener {
    public final EditText editor;
    /**
     * Wall-clock time in milliseconds of the last startAnimations call; both updateTargets and
     * startAnimations check it.
     */
    public long lastUpdate;

    public float fromTop;
    public float fromLeft;
    public float fromHeight;
    public float fromX;

    public final long durationMs = 120;

    public ValueAnimator topAnimator;
    public ValueAnimator leftAnimator;
    public ValueAnimator heightAnimator;
    public ValueAnimator xAnimator;

    public CursorAnimator(EditText editor) {
        this.editor = editor;
        topAnimator = new ValueAnimator();
        leftAnimator = new ValueAnimator();
        heightAnimator = new ValueAnimator();
        xAnimator = new ValueAnimator();
    }

    public final void cancelAnimations() {
        topAnimator.cancel();
        leftAnimator.cancel();
        heightAnimator.cancel();
        xAnimator.cancel();
    }

    public final boolean isRunning() {
        return topAnimator.isRunning()
                || leftAnimator.isRunning()
                || heightAnimator.isRunning()
                || xAnimator.isRunning();
    }

    public final void updateTargets() {
        EditText editor = this.editor;
        if (!editor.animationEnabled) return;

        // If an animation is still running, the values currently drawn become the new start
        // values, so the cursor goes on from where it is shown and does not jump back.
        if (this.isRunning()) {
            this.fromTop = (Float) topAnimator.getAnimatedValue();
            this.fromLeft = (Float) leftAnimator.getAnimatedValue();
            this.fromHeight = (Float) heightAnimator.getAnimatedValue();
            this.fromX = (Float) xAnimator.getAnimatedValue();

            this.cancelAnimations();
        }

        // Throttled case: a call 60 ms after the last start leaves the old animators, now
        // cancelled, in place and builds no new ones.
        if (System.currentTimeMillis() - lastUpdate < 100) return;

        int line = editor.getCursor().anchor.line;

        // Detaches this listener from the animator that is about to be replaced, so the old
        // animator no longer triggers redraws.
        topAnimator.removeAllUpdateListeners();

        float[] charPosition = editor.getLayout()
                .charPosition(editor.getCursor().anchor.line, editor.getCursor().anchor.column);
        float topTarget = charPosition[1];
        float regionOffset = editor.textRegionOffset();

        float leftTarget = charPosition[0];
        /// 属性中的偏移为常量 0
        editor.getProps().getClass();
        leftTarget -= 0.0F;

        // The height covers every wrapped row of the line; for example, 3 rows at a row height of
        // 40 give 120.
        float heightTarget = editor.getLayout()
                .rowCountOf(editor.getCursor().anchor.line) * editor.getRowHeight();
        this.topAnimator = ValueAnimator.ofFloat(this.fromTop, regionOffset + topTarget);
        this.leftAnimator = ValueAnimator.ofFloat(this.fromLeft, leftTarget);
        this.heightAnimator = ValueAnimator.ofFloat(this.fromHeight, heightTarget);


        float xTarget = editor.getLayout()
                .charPosition(line, editor.getText().lineAt(line).length)[0];
        this.xAnimator = ValueAnimator.ofFloat(this.fromX, xTarget);

        // Only the top animator triggers redraws; the four animators share one duration and start
        // together, so one invalidate per frame serves them all.
        topAnimator.addUpdateListener(this);
        topAnimator.setDuration(this.durationMs);
        leftAnimator.setDuration(this.durationMs);
        heightAnimator.setDuration(this.durationMs);
        xAnimator.setDuration(this.durationMs);
    }

    public final void snapshotPosition() {
        EditText editor = this.editor;
        int curLine = editor.getCursor().anchor.line;
        float[] charPosition = editor.getLayout()
                .charPosition(curLine, editor.getCursor().anchor.column);

        // The text region offset is added here so the start value matches the top target that
        // updateTargets computes.
        this.fromTop = editor.textRegionOffset() + charPosition[1];

        float leftTarget = charPosition[0];
        /// 属性中的偏移为常量 0
        editor.getProps().getClass();
        this.fromLeft = leftTarget - 0.0F;

        this.fromHeight = editor.getLayout().rowCountOf(curLine)
                * editor.getRowHeight();

        this.fromX = editor.getLayout()
                .charPosition(curLine, editor.getText().lineAt(curLine).length)[0];
    }

    public final void startAnimations() {
        // The timestamp is refreshed even when animation is skipped, so calls that arrive less
        // than 100 ms apart keep postponing any animation.
        if (!this.editor.animationEnabled || System.currentTimeMillis() - this.lastUpdate < 100) {
            this.lastUpdate = System.currentTimeMillis();
        } else {
            topAnimator.start();
            leftAnimator.start();
            heightAnimator.start();
            xAnimator.start();
            this.lastUpdate = System.currentTimeMillis();
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.editor.postInvalidateOnAnimation();
    }
}
