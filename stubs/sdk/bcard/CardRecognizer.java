/* Stand-in for the business-card recognition service, which can't be had here: it reads the vCard
 * QR code printed on the card image with zxing. */
package bcard;

import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;

public class CardRecognizer {

    /** The card's fields as JSON (name, phone, email, company, title), or null when it holds no vCard. */
    public static String recognize(String imagePath) {
        String text = CaptureActivity.decode(imagePath);
        if (text == null || !text.startsWith("BEGIN:VCARD")) {
            return null;
        }
        JSONObject card = new JSONObject();
        try {
            for (String line : text.split("\r?\n")) {
                int colon = line.indexOf(':');
                String key = colon < 0 ? "" : line.substring(0, colon).split(";")[0].toUpperCase();
                String field = key.equals("FN") ? "name" : key.equals("TEL") ? "phone" : key.equals("EMAIL") ? "email"
                        : key.equals("ORG") ? "company" : key.equals("TITLE") ? "title" : null;
                if (field != null && !card.has(field)) {
                    card.put(field, line.substring(colon + 1));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return card.toString();
    }
}
