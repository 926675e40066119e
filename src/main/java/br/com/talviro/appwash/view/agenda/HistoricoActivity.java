/*
 * Shows the user's booking history in a vertical list, fetched page by page the same way as the
 * agenda list but with its own adapter and title. Each non-empty page is shown and the next one
 * requested. An empty page stops the chain, and an empty first page closes the screen with a
 * message.
 */
package br.com.talviro.appwash.view.agenda;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talviro.appwash.adapter.RecycleHistoricoListaAdapter;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.AgendaRequest;
import br.com.talviro.appwash.request.AgendaRequestActivity;
import br.com.talviro.appwash.view.BaseActivity;
import br.com.talviro.appwash.view.MainActivity;

import java.util.List;

public class HistoricoActivity extends BaseActivity implements AgendaRequestActivity.RequestListener {
    protected Toolbar toolbar;
    protected RecyclerView list;

    RecycleHistoricoListaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_historico);

        initView();
    }

    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        list = findViewById(R.id.list);

        toolbar.setTitle("Histórico");
        setSupportActionBar(toolbar);

        adapter = new RecycleHistoricoListaAdapter(this);
        list.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(mLayoutManager);
        list.setAdapter(adapter);

        // Starts the chain at page 1; the two-argument onSuccess keeps it going.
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
    public void onSuccess(List<AgendaRequest> requests, int page) {
        // A null page and an empty page are treated alike. Only an empty first page closes the
        // screen; an empty later page ends the paging.
        if(requests!=null && requests.size()>0){
            if(page>1){
                adapter.add(requests);
            }else{
                adapter.replace(requests);
            }
            adapter.notifyDataSetChanged();
            // Trace: if pages 1 and 2 have rows and page 3 is empty, three requests go out and the
            // list holds both pages.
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
