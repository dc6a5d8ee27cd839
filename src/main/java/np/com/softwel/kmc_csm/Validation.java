/*
 * Single static helper. hasText trims the field's text and clears any old error first, so a field
 * that passes after failing loses its Required mark. Input made only of whitespace counts as
 * empty.
 */
package np.com.softwel.kmc_csm;

import android.widget.EditText;

/**
 * Form field checks used before saving a screen.
 */
public class Validation {
    private static final String REQUIRED_MSG = "Required";

    /**
     * True when the field holds non-blank text. Otherwise the field shows a "Required" error.
     */
    public static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);

        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }
}
