/*
 * Filter dialog that collects category toggles and an optional actor and reports them through
 * DialogCallbackResponse when OK is pressed. onCreate binds the views and starts an asynchronous
 * fetch of actor names, which fills the list shown by showLongListDialogActor. OK and close both
 * hide rather than dismiss the dialog, so toggle and actor choices stay in place for the next show
 * until resetDialogFields clears them. The isReseted flag makes repeated reset calls do nothing
 * until OK or close is pressed again.
 */
package ralroren.ekranda.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import ralroren.ekranda.R;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.model.Actor;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFilterDialog extends Dialog {

  Button spinnerButtonActorChooser;
  ToggleButton manToggle, womanToggle, childToggle, accessorieToggle;

    /**
     * Filled by initActors when the actor request succeeds; until then, or after a failed request,
     * the picker shows an empty list.
     */
    private List<String> actorsList;
    private String actor;
    /**
     * Rebuilt on every OK press and handed to the listener as the same list instance, so a
     * listener that keeps it sees it cleared and refilled by the next OK.
     */
    private ArrayList<String> categoryParams;
    /**
     * Must be set through setOnDialogResultListener before OK is pressed, since the OK handler
     * calls it.
     */
    public DialogCallbackResponse response;
    /**
     * True once resetDialogFields has cleared the fields; OK and close set it back to false.
     */
    boolean isReseted;

    public SearchFilterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_filter);
        womanToggle = (ToggleButton) findViewById(R.id.womanToggle);
        manToggle = (ToggleButton) findViewById(R.id.manToggle);
        childToggle = (ToggleButton) findViewById(R.id.childToggle);
        accessorieToggle= (ToggleButton) findViewById(R.id.accessorieToggle);
        spinnerButtonActorChooser = (Button) findViewById(R.id.spinnerButtonActorChooser);
        actor = "";
        categoryParams = new ArrayList<String>();
        actorsList = new ArrayList<>();
        initActors();
        findViewById(R.id.filterOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so labels from an earlier OK press do not accumulate.
                categoryParams.clear();
                actor = "";
                if (womanToggle.isChecked()) {

                    categoryParams.add("Kadın");
                }
                if (manToggle.isChecked()) {
                    categoryParams.add("Erkek");
                }
                if (childToggle.isChecked()) {
                    categoryParams.add("Çocuk");
                }
                if (accessorieToggle.isChecked()) {
                    categoryParams.add("Aksesuar");
                }

                // No toggle checked means no category restriction, so all four labels are sent.
                // Example: only the woman toggle checked gives a one-label list, and none checked
                // gives four.
                if (categoryParams.isEmpty()) {
                    categoryParams.add("Kadın");
                    categoryParams.add("Erkek");
                    categoryParams.add("Çocuk");
                    categoryParams.add("Aksesuar");
                }

                // The button's selected state, set by the actor picker, tells a chosen actor apart
                // from the default prompt text; with no choice the actor is the wildcard *.
                if (spinnerButtonActorChooser.isSelected()) {
                    actor = spinnerButtonActorChooser.getText().toString().trim();
                } else {
                    actor = "*";
                }

                response.dialogOnResult(categoryParams, actor);
                // hide keeps the dialog and its view state, unlike dismiss.
                hide();
                isReseted = false;
            }
        });

        findViewById(R.id.dialogCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReseted = false;
                hide();
            }
        });

        spinnerButtonActorChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLongListDialogActor();
            }
        });

    }
//bağla actor liste
    private void initActors(){

        // The call is enqueued, so the list fills in later from the callback; a failure leaves the
        // list as it is.
        Call<List<Actor>> dataCall = EkrandaApp.getEkrandaClient().getActorList();
        dataCall.enqueue(new Callback<List<Actor>>() {
            @Override
            public void onResponse(Call<List<Actor>> call, Response<List<Actor>> response) {
                // error responses carry no body
                if (response.body() == null) {
                    return;
                }
                // Only each actor's description is kept, in response order; it is what the picker
                // lists and what the OK handler later sends back.
                for(Actor currentActor: response.body()){
                    actorsList.add(currentActor.getDescription());
                }
            }

            @Override
            public void onFailure(Call<List<Actor>> call, Throwable t) {

            }
        });
    }

    public void showLongListDialogActor() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.text_filter_actors)
                .items(actorsList)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Picking an actor swaps in the selected background and marks the button
                        // selected, which is the state the OK handler checks.
                        spinnerButtonActorChooser.setBackground(view.getContext().getResources().getDrawable(R.drawable.custom_filter_dialog_selected_button));
                        spinnerButtonActorChooser.setText(text);
                        spinnerButtonActorChooser.setSelected(true);
                    }
                })
                .positiveText(android.R.string.cancel)
                .positiveColor(Color.BLACK)
                .theme(Theme.LIGHT)
                .negativeText("Temizle")
                .negativeColor(Color.BLACK)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // The negative button restores the default background, prompt text and
                    // unselected state, so the next OK sends the wildcard again.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        spinnerButtonActorChooser.setBackground(dialog.getContext().getResources().getDrawable(R.drawable.custom_filter_dialog_button));
                        spinnerButtonActorChooser.setText(R.string.text_filter_according_to_actor);
                        spinnerButtonActorChooser.setSelected(false);
                    }
                })
                .show();
    }

    public void setOnDialogResultListener(DialogCallbackResponse onResult) {
        response = onResult;
    }

    public void resetDialogFields(){
        // Returns early when the fields were already cleared, so repeated calls between OK or
        // close presses do nothing.
        if(isReseted ) return;

        manToggle.setChecked(false);
        womanToggle.setChecked(false);
        childToggle.setChecked(false);
        accessorieToggle.setChecked(false);
        spinnerButtonActorChooser.setSelected(false);
        spinnerButtonActorChooser.setBackground(getContext().getResources().getDrawable(R.drawable.custom_filter_dialog_button));
        spinnerButtonActorChooser.setText(R.string.text_filter_according_to_actor);
        isReseted = true;
    }

    public interface DialogCallbackResponse {
        void dialogOnResult(ArrayList<String> categories, String actor);
    }
}
