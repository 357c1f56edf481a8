package com.Valvifen.Siren.outfit;

import com.Valvifen.Siren.activity.ClothActivity;
import com.Valvifen.Siren.activity.CollocationActivity;
import com.Valvifen.Siren.fragment.CollocationDetailFragment;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/** What the outfit and fitting room tests share: the screens' static state and Unity's side. */
final class OutfitSupport {
    static final ObjectMapper JSON = new ObjectMapper();

    private OutfitSupport() {
    }

    /** The screens' static state, as a fresh start of the app has it. */
    static void resetScreens() {
        CollocationActivity.ENTER_LAST_PAGE = false;
        CollocationDetailFragment.CLOTHLOOK = false;
        ClothActivity.ADD_CLOTH = false;
        ClothActivity.ENTER_CLOTH = false;
        ClothActivity.mProductidArray = null;
        UnityPlayer.clearMessagesForTest();
    }

    /** The arguments of the messages sent to Unity's ISiren object with this method, oldest first. */
    static List<String> unity(String method) {
        List<String> args = new ArrayList<>();
        synchronized (UnityPlayer.MESSAGES) {
            for (UnityPlayer.Message m : UnityPlayer.MESSAGES) {
                if ("ISiren".equals(m.gameObject) && method.equals(m.method)) {
                    args.add(m.argument);
                }
            }
        }
        return args;
    }

    /** The "id" of each AddCloth message sent to Unity, oldest first. */
    static List<Integer> addClothIds() throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (String arg : unity("AddCloth")) {
            ids.add(JSON.readTree(arg).path("id").asInt());
        }
        return ids;
    }
}
