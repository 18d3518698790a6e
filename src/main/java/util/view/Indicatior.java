package util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under a banner: num grey dots side by side and a white one that follows the pager
 * between the current page and the next.
 */
public class Indicatior extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int num;
	private int position;
	private float offset;

	public Indicatior(Context context) {
		super(context);
	}

	public Indicatior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNum(int num) {
		this.num = num;
		invalidate();
	}

	/** The pager is offset (0..1) of the way from page position to the next. */
	public void movePoint(int position, float offset) {
		this.position = position;
		this.offset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (num <= 0) {
			return;
		}
		float step = getWidth() / (float) num;
		float r = Math.min(step, getHeight()) / 4f;
		float cy = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		for (int i = 0; i < num; i++) {
			canvas.drawCircle(step * (i + 0.5f), cy, r, paint);
		}
		paint.setColor(Color.WHITE);
		float x = ((position % num) + offset) * step + step / 2;
		if (x > num * step) {
			x -= num * step;
		}
		canvas.drawCircle(x, cy, r, paint);
	}
}
