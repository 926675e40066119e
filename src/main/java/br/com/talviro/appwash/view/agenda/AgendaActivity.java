/*
 * Lets the user pick a day, an hour and one service at a company, then stores the choice and opens
 * the confirmation screen. onCreate reads the company from the intent and the stored user and
 * subscription, builds the views and requests the company. onSuccess fills dataList from the
 * company's calendar and sets up the day strip and the service spinner. Tapping a day clears every
 * hour selection, marks that day and rebuilds the hour grid from its hours. Tapping an available
 * hour marks it and writes it into myDateSelected, which onClick requires before it saves the
 * choice and moves on.
 */
package br.com.talviro.appwash.view.agenda;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talviro.appwash.adapter.RecycleAgendaDatas;
import br.com.talviro.appwash.adapter.RecycleAgendaHours;
import br.com.talviro.appwash.extras.RecyclerViewOnClickListenerHack;
import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.Company;
import br.com.talviro.appwash.model.Hour;
import br.com.talviro.appwash.model.MyDateSelected;
import br.com.talviro.appwash.model.Services;
import br.com.talviro.appwash.model.Subscription;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.model.cData;
import br.com.talviro.appwash.request.CompanyRequest;
import br.com.talviro.appwash.view.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AgendaActivity extends BaseActivity implements View.OnClickListener, CompanyRequest.RequestListener {
    RecycleAgendaDatas dAdapter;
    RecycleAgendaHours hAdapter;
    /**
     * Days shown in the horizontal strip. The same list is handed to RecycleAgendaDatas, so flags
     * set here appear after notifyDataSetChanged.
     */
    List<cData> dataList = new ArrayList<>();
    /**
     * Hours of the day tapped last. initHour clears and refills it, and setAllFalseButOne indexes
     * into it by the tapped grid position.
     */
    List<Hour> listHours = new ArrayList<>();
    Company company;
    User user;
    /**
     * Collects the choices across taps: day and date text from a day tap, hour fields from an hour
     * tap, and services and company id on submit.
     */
    MyDateSelected myDateSelected;
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_agenda);

        // initView and the request below both dereference company, so it must be read first; a
        // missing extra leaves it null and they throw.
        company = getIntent().getParcelableExtra("company");
        user = new Utils().getSharedAuth(this);
        subscription = new Utils().getSharedSubs(this);

        initView();

        // Created before the company request is sent, because onSuccess writes the other services
        // into it.
        myDateSelected = new MyDateSelected();

        // The reply comes back to this activity's onSuccess or onError, since the activity is
        // passed as the listener.
        new CompanyRequest(this,this).getCompany(String.valueOf(company.getId()));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.submit){
            // A null hour means no hour is picked. It starts null, and setAllFalse resets it on
            // every day tap, so choosing a new day forces a new hour pick.
            if(myDateSelected.getHour()!=null){

                // Only the single spinner choice is used. Its id goes into a one-element list for
                // setmServices, and the object itself is kept for display on the next screen.
                Services mService = (Services) service.getSelectedItem();
                List<String> servicos = new ArrayList<>();
                servicos.add(mService.getId());

                myDateSelected.setmServices(servicos);
                myDateSelected.setServices(mService);
                myDateSelected.setIdCompany(String.valueOf(company.getId()));

                Log.d("selected",myDateSelected.toString());

                // The whole choice is stored before the next screen starts; only the company
                // travels in the intent.
                new Utils().setShared(this, myDateSelected);
                startActivity(new Intent(getBaseContext(), ConfirmationActivity.class).putExtra("company", company));
            }else{
                onErrorAlert("Selecione um horário para prosseguir.");
            }
        }
    }

    @Override
    public void onSuccess(Company mCompany) {
        // A null calendar and an empty one give different messages, but both close the screen.
        if(mCompany.getCalendar()!=null) {
            if (mCompany.getCalendar().size() > 0) {
                // Days are appended to dataList, which the day adapter created in initDatas
                // shares.
                dataList.addAll(mCompany.getCalendar());
                initDatas();
                // Every service of the company is kept as a candidate extra for the confirmation
                // screen, while the spinner below offers only the services in the stored
                // subscription's progress.
                myDateSelected.setOtherServices(mCompany.getServices());

                ArrayAdapter<Services> subAdapter = new ArrayAdapter<Services>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, subscription.getProgress().getServices());
                subAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                service.setAdapter(subAdapter);
                service.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Paints the chosen row's text black; the row comes from the simple dropdown
                    // layout, whose view is cast to a TextView.
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        ((TextView) view).setTextColor(Color.BLACK);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            } else {
                onAlertMessage("Sem serviços disponíveis no momento.");
                finish();
            }
        }else{
            onAlertMessage("Sem horários disponíveis no momento.");
            finish();
        }
    }

    @Override
    public void onError(String message) {
        onErrorAlert(message);
    }

    protected Toolbar toolbar;
    protected CircleImageView picture;
    protected TextView name;
    protected TextView textView3;
    protected TextView month;
    protected RecyclerView listData;
    protected RecyclerView listHour;
    protected TextView textView11;
    protected Spinner service;
    protected TextView textView6;
    protected RelativeLayout submit;
    /**
     * Binds the views, wires submit to onClick and fills the company header. The month label gets
     * the current time formatted with the pattern yyyy, and an exception from the image load is
     * caught so the rest of the screen still shows.
     */
    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        picture = findViewById(R.id.picture);
        name = findViewById(R.id.name);
        textView3 = findViewById(R.id.textView3);
        month = findViewById(R.id.month);
        listData = findViewById(R.id.listData);
        listHour = findViewById(R.id.listHour);
        textView11 = findViewById(R.id.textView11);
        service = findViewById(R.id.service);
        textView6 = findViewById(R.id.textView6);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);

        toolbar.setTitle("Agenda");
        setSupportActionBar(toolbar);

        month.setText(Utils.getCurrentTimeFormatted("yyyy"));
        name.setText(company.getName());
        textView3.setText(company.getAddress().getAddress());
        try {
            Picasso.get().load(company.getImage()).fit().centerCrop().into(picture);
        }catch (Exception e) {}
    }

    /**
     * Builds days from two string arrays and cycles the names seven at a time. Days named Dom are
     * unavailable, and each day gets its own hours from generateHours. Trace: at i = 7, week is 7,
     * so the name resets to daysNames[0], week becomes 0 and is then incremented to 1.
     */
    public void init(){
        String[] daysNames = getResources().getStringArray(R.array.daysName);
        String[] days = getResources().getStringArray(R.array.days);

        int week = 0;
        for(int i = 0 ; i < days.length; i++){
            cData data = new cData();
            if(week < 7){
                data.setName(daysNames[week]);
            }else{
                data.setName(daysNames[0]);
                week = 0;
            }

            data.setDay(days[i]);
            // Reads daysNames[week] after a possible reset, so it tests the same name that was
            // just set.
            if(daysNames[week].equalsIgnoreCase("Dom")){
                data.setAvailable(false);
            }else{
                data.setAvailable(true);
            }
            data.setSelected(false);
            data.setHours(generateHours());
            dataList.add(data);

            week++;
        }

        initDatas();
    }

    /**
     * Returns six hours, with 13h00 and 17h00 unavailable. Each call builds new Hour objects, so a
     * flag set on one day's hour never touches another day's.
     */
    public List<Hour> generateHours(){
        final Hour h1 = new Hour("10h00", true);
        final Hour h2 = new Hour("11h00", true);
        final Hour h3 = new Hour("11h30", true);
        final Hour h4 = new Hour("13h00", false);
        final Hour h5 = new Hour("14h00", true);
        final Hour h6 = new Hour("17h00", false);

        final Hour b1 = new Hour("10h00", true);
        final Hour b2 = new Hour("11h00", true);
        final Hour b3 = new Hour("11h30", true);
        final Hour b4 = new Hour("13h00", false);
        final Hour b5 = new Hour("14h00", true);
        final Hour b6 = new Hour("17h00", true);

        final List<Hour> list = new ArrayList<Hour>(){
            {
                add(h1);
                add(h2);
                add(h3);
                add(h4);
                add(h5);
                add(h6);
            }
        };
        return list;
    }

    /**
     * Each call sets a horizontal layout and builds a fresh adapter over dataList, then installs
     * the day tap handler.
     */
    public void initDatas(){
        listData.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listData.setLayoutManager(mLayoutManager);

        dAdapter = new RecycleAgendaDatas(this, dataList, false);
        listData.setAdapter(dAdapter);
        dAdapter.setRecyclerViewOnClickListenerHack(new RecyclerViewOnClickListenerHack() {
            @Override
            public void onClickListener(View view, Object object, int position) {
                // The hour flags of all days are cleared and the chosen hour dropped even when the
                // tapped day turns out to be unavailable.
                setAllFalse();
                cData data = (cData) object;

                myDateSelected.setData(data);
                // The display text is the day, then " de ", then the month.
                myDateSelected.setDateFormat(data.getDay()+" de "+data.getMonth());

                // An unavailable day is still recorded in myDateSelected but is not highlighted
                // and gets no hour grid.
                if(data.getAvailable()){
                    // Clearing every flag before setting the tapped position keeps exactly one day
                    // selected.
                    int pos = 0;
                    for (cData d : dataList){
                        d.setSelected(false);
                        dataList.set(pos,d);
                        pos++;
                    }
                    dataList.get(position).setSelected(true);
                    initHour(dataList.get(position).getHours());
                    dAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onClickListener(View view, int position) {

            }
        });

        dAdapter.notifyDataSetChanged();

    }

    /**
     * Copies the day's hours into listHours, lays them out three per row and installs a new hour
     * adapter. The Hour objects are the day's own, so flags set through listHours also show on
     * that day.
     */
    public void initHour(List<Hour> hours){
        listHours.clear();
        listHours.addAll(hours);
        listHour.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listHour.setLayoutManager(new GridLayoutManager(this, 3));

        hAdapter = new RecycleAgendaHours(this, listHours, false);
        listHour.setAdapter(hAdapter);
        hAdapter.setRecyclerViewOnClickListenerHack(new RecyclerViewOnClickListenerHack() {
            @Override
            public void onClickListener(View view, Object object, int position) {
                Hour hour = (Hour) object;
                // Taps on unavailable hours are ignored.
                if(hour.getAvailable()){
                    setAllFalseButOne(position);
                }
            }
            @Override
            public void onClickListener(View view, int position) {

            }
        });
    }

    /**
     * Clears the selected flag on every hour of every day, not only the shown day, then marks the
     * tapped hour. It copies that hour's object, datetime and label into myDateSelected. The
     * position refers to listHours, which mirrors the shown grid.
     */
    public void setAllFalseButOne(int position){
        for(cData day : dataList) {
            int hourpos = 0;
            for(Hour hour : day.getHours()){
                hour.setSelected(false);
                day.getHours().set(hourpos,hour);
                hourpos++;
            }
        }
        listHours.get(position).setSelected(true);
        hAdapter.notifyDataSetChanged();

        myDateSelected.setHour(listHours.get(position));
        myDateSelected.setDate(listHours.get(position).getDatetime());
        myDateSelected.setHoutFormat(listHours.get(position).getHour());
    }

    /**
     * Does the same clearing as setAllFalseButOne without marking an hour, and forgets the chosen
     * hour so onClick asks for a new one.
     */
    public void setAllFalse(){
        for(cData day : dataList) {
            int hourpos = 0;
            for(Hour hour : day.getHours()){
                hour.setSelected(false);
                day.getHours().set(hourpos,hour);
                hourpos++;
            }

        }
        myDateSelected.setHour(null);
    }

    /**
     * Reads a list of cData from the raw agendajson resource with Gson, appends it and shows it
     * through initDatas.
     */
    private void parseResources(){
        final Type listType = new TypeToken<ArrayList<cData>>() {}.getType();
        InputStream in = getResources().openRawResource(R.raw.agendajson);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        List<cData> myModels = new Gson().fromJson(reader, listType);
        this.dataList.addAll(myModels);
        initDatas();
    }

    @Override
    public void onSuccessRating() {

    }
}
