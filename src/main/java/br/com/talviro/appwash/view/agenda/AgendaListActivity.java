/*
 * Shows the user's agenda in a vertical list and loads it page by page. initView sets up the list
 * and asks for page 1. Each non-empty page arrives in the two-argument onSuccess, is shown, and
 * triggers a request for the next page until an empty page stops the chain. Of the other listener
 * callbacks, only onError acts: it shows the message.
 */
package br.com.talviro.appwash.view.agenda;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talviro.appwash.adapter.RecycleAgendaListaAdapter;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.AgendaRequest;
import br.com.talviro.appwash.request.AgendaRequestActivity;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class AgendaListActivity extends BaseActivity implements AgendaRequestActivity.RequestListener {
    protected Toolbar toolbar;
    protected RecyclerView list;

    RecycleAgendaListaAdapter adapter;
    List<AgendaRequest> agendaRequests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_agenda_list);

        initView();
    }

    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        list = findViewById(R.id.list);

        toolbar.setTitle("Agenda");
        setSupportActionBar(toolbar);

        adapter = new RecycleAgendaListaAdapter(this);
        list.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(mLayoutManager);
        list.setAdapter(adapter);

        // Paging starts at 1. Each successful page requests the next one, so every page is fetched
        // without the user scrolling.
        new AgendaRequestActivity(this,this).getdata(1);
    }

    @Override
    public void onSuccess(List<AgendaRequest> requests) {

    }

    @Override
    public void onSuccessAgendar(AgendaRequest request) {

    }

    @Override
    public void onError(String message) {
        onErrorAlert(message);
    }

    @Override
    public void onSuccessCancel() {

    }

    @Override
    public void onSuccess(List<AgendaRequest> agendaRequests, int page) {
        // A later page is appended and page 1 replaces the list. An empty page 1 closes the screen
        // with a message, and an empty later page is ignored and ends the paging.
        if(agendaRequests.size()>0){
            if(page>1){
                adapter.add(agendaRequests);
            }else{
                adapter.replace(agendaRequests);
            }
            adapter.notifyDataSetChanged();
            // A new request object is made per page. Trace: with three non-empty pages, requests
            // go out for pages 2, 3 and 4, and the empty page 4 ends the chain.
            new AgendaRequestActivity(this,this).getdata(page + 1);
        }else{
            if(page==1){
                onAlertMessage("Agenda vazia.");
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new MainActivity());
    }
}
