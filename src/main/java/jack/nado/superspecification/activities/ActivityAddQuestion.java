/*
 * Handles the first step of asking a question. It checks that a title was typed, then starts the
 * content screen with that title and the modelId it was given. It closes itself so that Back from
 * the next step skips it.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jack.nado.superspecification.R;

public class ActivityAddQuestion extends Activity {
    private TextView tv_next;
    private EditText editText;

    /**
     * Stays -1 when the starting intent carries no modelId, and is passed on unchanged.
     */
    private long modelId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addquestion);
        initViews();
        initDatas();
        initEvents();

    }

    public void initViews() {
        tv_next = (TextView) findViewById(R.id.tv_next);
        editText = (EditText) findViewById(R.id.et_addquestion_title);
    }

    public void initDatas() {
        modelId = getIntent().getLongExtra("modelId", -1);
    }

    public void initEvents() {
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty title is rejected, so a title of only spaces passes.
                if (editText.getText().toString().equals("")) {
                    Toast.makeText(ActivityAddQuestion.this,
                            "请填写您的问题", Toast.LENGTH_LONG).show();
                    return;

                }
                Intent add_question = new Intent(ActivityAddQuestion.this,
                        ActivityAddQuestionContent.class);
                // Concatenating with "" turns the Editable into a plain String for the extra.
                add_question.putExtra("title",
                        "" + editText.getText());
                add_question.putExtra("modelId", modelId);
                startActivity(add_question);
                finish();
            }
        });
    }

    /**
     * Takes a View so it can be bound as a layout onClick handler. No code in this class calls it.
     */
    public void addquestion_back(View view) {
        finish();
    }
}
