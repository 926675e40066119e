package br.com.talviro.appwash.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the bottom sheet's header, one image each. The pages fade as the sheet opens, and a
 * tap on one asks the screen to put the sheet down.
 */
public class ItemPagerAdapter extends PagerAdapter {

    /**
     * Told when a page is tapped, so the screen can put the sheet down.
     */
    public interface mBottomAction {
        void toDismiss();
    }

    private Context context;
    private int[] drawables;
    private mBottomAction action;
    private List<ImageView> pages = new ArrayList<>();

    public ItemPagerAdapter(Context context, int[] drawables, mBottomAction action) {
        this.context = context;
        this.drawables = drawables;
        this.action = action;
    }

    @Override
    public int getCount() {
        return drawables.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(drawables[position]);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action.toDismiss();
            }
        });
        container.addView(image);
        pages.add(image);
        return image;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(object);
    }

    public void onExpanded(Context context) {
        setAlpha(0f);
    }

    public void onCollapsed(Context context) {
        setAlpha(1f);
    }

    public void onDraggin(Context context) {
        setAlpha(0.5f);
    }

    private void setAlpha(float alpha) {
        for (ImageView page : pages) {
            page.setAlpha(alpha);
        }
    }
}
