/*
 * Lists extra services as check boxes, each with its price in reais, and keeps the checked ones in
 * the selected list. A row's check box adds its service to that list or removes it, then sums the
 * selected prices in cents into a two-place BigDecimal. That sum reaches TotalBuy as plain text.
 * getSelecteds and getObjectsSelected read the same list, so they reflect whatever rows the user
 * has checked.
 */
package br.com.talviro.appwash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.talviro.appwash.extras.MoneyTextWatcher;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Services;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Extra services with a check box each. Every change of the checked set reports the new total,
 * such as "25.50", through TotalBuy.
 */
public class ServicesAdapter extends BaseAdapter {

    public interface TotalBuy {
        void onChange(String price);
    }

    private Context context;
    private List<Services> services;
    private TotalBuy totalBuy;
    /**
     * getView reads this list to restore each row's check state, because rows are inflated anew on
     * every call.
     */
    private List<Services> selected = new ArrayList<>();

    public ServicesAdapter(Context context, List<Services> services, TotalBuy totalBuy) {
        this.context = context;
        // A null list becomes empty, so getCount returns 0 instead of failing.
        this.services = services == null ? new ArrayList<Services>() : services;
        this.totalBuy = totalBuy;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call inflates a new row, and the listener below is set
        // only on that fresh check box.
        View view = LayoutInflater.from(context).inflate(R.layout.item_service, parent, false);
        final Services service = services.get(position);
        CheckBox check = view.findViewById(R.id.check);
        TextView price = view.findViewById(R.id.price);
        check.setText(service.getName());
        // The price uses the Brazilian form, so a price of 10.50 shows as "R$10,50".
        price.setText("R$" + MoneyTextWatcher.getCleanCurrencyString(price(service).toPlainString()));
        // This is set before the listener is attached, so restoring the state does not fire
        // onCheckedChanged or change the total.
        check.setChecked(selected.contains(service));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    selected.add(service);
                } else {
                    selected.remove(service);
                }
                // Example: services of 1500 and 1050 cents checked give 15.00 + 10.50 = 25.50,
                // sent as "25.50".
                totalBuy.onChange(total().toPlainString());
            }
        });
        return view;
    }

    private BigDecimal total() {
        // Scale 2 makes an empty selection report "0.00" rather than "0".
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Services service : selected) {
            total = total.add(price(service));
        }
        return total;
    }

    private static BigDecimal price(Services service) {
        // valueOf(cents, 2) moves the decimal point two places, so 1050 becomes exactly 10.50 with
        // no rounding.
        return BigDecimal.valueOf(service.getPriceCents(), 2);
    }

    /**
     * The ids of the checked services.
     */
    public List<String> getSelecteds() {
        List<String> ids = new ArrayList<>();
        for (Services service : selected) {
            ids.add(service.getId());
        }
        return ids;
    }

    public List<Services> getObjectsSelected() {
        // Returns the live list, not a copy; changes made through it change what getView shows and
        // what the next total sums.
        return selected;
    }
}
