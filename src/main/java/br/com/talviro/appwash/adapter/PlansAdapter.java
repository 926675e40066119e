/*
 * Shows subscription plans as ViewPager pages, each with a name, description, price and a picture
 * loaded by Picasso. instantiateItem inflates and binds a new page, destroyItem removes it, and
 * the page view itself serves as the key object. getItemPosition always returns POSITION_NONE, so
 * each notifyDataSetChanged from either refresh makes the pager destroy and recreate its pages,
 * and edited plans show up.
 */
package br.com.talviro.appwash.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import br.com.talviro.appwash.extras.MoneyTextWatcher;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Plan;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PlansAdapter extends PagerAdapter {
    private final Context mContext;

    private LayoutInflater mLayoutInflater;
    private String type;

    /**
     * This is the caller's list, held without copying; refresh(List) clears and refills this same
     * list.
     */
    private List<Plan> mPlans;

    public PlansAdapter(Context context, List<Plan> plans) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mPlans = plans;
    }

    public int getCount() {
        return mPlans.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.adapter_plans, container, false);
        // A freshly inflated view carries no tag, so a new ViewHolder is made for every page.
        ViewHolder holder = (ViewHolder) itemView.getTag();
        if (holder == null) {
            itemView.setTag(new ViewHolder(itemView));
        }
        initializeViews(mPlans.get(position), (ViewHolder) itemView.getTag());
        container.addView(itemView);
        return itemView;
    }


    private void initializeViews(Plan plan, final ViewHolder holder) {
        // Names longer than 12 characters get a smaller text size of 24, in scaled units, to fit;
        // shorter names keep the layout's size.
        if (plan.getName().length() > 12) {
            holder.name.setTextSize(24);
        }
        holder.name.setText(plan.getName());
        holder.desc.setText(plan.getDesc());

        // The cleaned price string is shown with a smaller currency prefix by setSpannedbleText.
        holder.price.setText(setSpannedbleText(MoneyTextWatcher.getCleanCurrencyString(plan.getPrice())));

        Picasso.get()
                .load(plan.getPath())
                .fit()
                .centerCrop()
                .into(holder.picture);
    }

    public CharSequence setSpannedbleText(String value) {
        SpannableString headerRS = new SpannableString("R$");
        // AbsoluteSizeSpan with a plain int sets the size in pixels: "R$" at 40 px and the value
        // at 80 px, joined with nothing between them, so a value "X" reads "R$X".
        headerRS.setSpan(new AbsoluteSizeSpan(40), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString headerVALUE = new SpannableString(value);
        headerVALUE.setSpan(new AbsoluteSizeSpan(80), 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return TextUtils.concat(headerRS, "", headerVALUE);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view as its key, so a page matches only its own view.
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refresh(List<Plan> u) {
        mPlans.clear();
        // The held list is cleared and then refilled from u, so it stays the same object the
        // caller passed in.
        mPlans.addAll(u);
        notifyDataSetChanged();
    }

    public Plan getPlan(int i) {
        return mPlans.get(i);
    }

    protected class ViewHolder {
        private TextView name;
        private TextView desc;
        private TextView price;
        private CircleImageView picture;
        private ImageView imageView10;

        public ViewHolder(View view) {
            name = view.findViewById(R.id.name);
            desc = view.findViewById(R.id.description);
            price = view.findViewById(R.id.price);
            picture = view.findViewById(R.id.picture);
        }

    }
}
