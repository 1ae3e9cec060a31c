/*
 * Shows three wheels of province, city and area names loaded from the server, and hands back the
 * three chosen names joined into one address string. On creation it chains three requests: all
 * provinces, then the cities of the first province, then the areas of the first city. Only the
 * area reply in that chain enables the confirm button. Turning the province wheel reloads cities
 * and then areas, while turning the city wheel reloads only areas. The three item lists are shared
 * by the reply handlers and the wheel listeners, and each reply replaces its list as a whole.
 */
package com.weltelor.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.weltelor.android.R;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.ParseJsonUtils;
import com.weltelor.android.view.WheelView;

import java.util.ArrayList;
import java.util.Objects;

public class CityPickDialog extends AlertDialog {

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView areaWheel;

    /**
     * Each list is null until its first reply arrives, and every later reply replaces it rather
     * than merging into it. The wheel listeners search the current list by displayed name.
     */
    private ArrayList<ProvinceItem> provinceItems;
    private ArrayList<CityItem> cityItems;
    private ArrayList<AreaItem> areaItems;

    /**
     * Must be set through setOnAddressReceiveListener before the confirm button is tapped, because
     * the click handler calls it without a null check.
     */
    OnAddressReceiveListener onAddressReceiveListener;

    public CityPickDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_city_pick);

        provinceWheel = findViewById(R.id.item1);
        cityWheel = findViewById(R.id.item2);
        areaWheel = findViewById(R.id.item3);

        // Declared before the city and province handlers because both capture it. It handles every
        // area reply that follows a new city list, and it is the only code in this dialog that
        // enables the confirm button.
        MySubscriber areaSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                areaItems = ParseJsonUtils.jsonToList(netMessage.data, AreaItem.class);
                areaWheel.setItems(AreaItem.getAreaArray(areaItems));
                findViewById(R.id.text1).setEnabled(true);
            }
        };

        MySubscriber citySubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                cityItems = ParseJsonUtils.jsonToList(netMessage.data, CityItem.class);
                cityWheel.setItems(CityItem.getCityArray(cityItems));

                // The id of the first city is used, so the city reply must hold at least one item.
                WaApiManager.getInstance().sendRequest("res/areas", areaSubscriber, HttpData.getAreaData(cityItems.get(0).city_id));
            }
        };

        MySubscriber provinceSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                provinceItems = ParseJsonUtils.jsonToList(netMessage.data, ProvinceItem.class);
                provinceWheel.setItems(ProvinceItem.getProvinceArray(provinceItems));

                // The id of the first province is used, so the province reply must hold at least
                // one item. Its cities go on to load the areas of their own first city.
                WaApiManager.getInstance().sendRequest("res/cities", citySubscriber, HttpData.getCityData(provinceItems.get(0).province_id));
            }
        };

        // Starts the chain with an empty request body. The confirm button is enabled only once the
        // area reply at the end of this chain arrives.
        WaApiManager.getInstance().sendRequest("res/provinces", provinceSubscriber, HttpData.getEmptyData());

        provinceWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Looks up the province by displayed name rather than by selectedIndex. Two
                // provinces with the same name would each send a request.
                for (ProvinceItem provinceItem : provinceItems) {
                    if (Objects.equals(provinceItem.name, item)) {
                        WaApiManager.getInstance().sendRequest("res/cities", new MySubscriber() {
                            @Override
                            public void onNext(NetMessage netMessage) {
                                // a reply for a province no longer chosen is dropped
                                if (!Objects.equals(provinceWheel.getSelectedItem(), provinceItem.name)) return;
                                cityItems = ParseJsonUtils.jsonToList(netMessage.data, CityItem.class);
                                cityWheel.setItems(CityItem.getCityArray(cityItems));

                                WaApiManager.getInstance().sendRequest("res/areas", areaSubscriber, HttpData.getAreaData(cityItems.get(0).city_id));
                            }
                        }, HttpData.getCityData(provinceItem.province_id));
                    }
                }
            }
        });

        cityWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Searches cityItems as it stands at the moment of the tap, which a province
                // change may already have replaced.
                for (CityItem cityItem : cityItems) {
                    if (Objects.equals(cityItem.name, item)) {
                        WaApiManager.getInstance().sendRequest("res/areas", new MySubscriber() {
                            @Override
                            public void onNext(NetMessage netMessage) {
                                // Replaces the area list without touching the confirm button, unless
                                // another city was chosen meanwhile.
                                if (!Objects.equals(cityWheel.getSelectedItem(), cityItem.name)) return;
                                areaItems = ParseJsonUtils.jsonToList(netMessage.data, AreaItem.class);
                                areaWheel.setItems(AreaItem.getAreaArray(areaItems));
                            }
                        }, HttpData.getAreaData(cityItem.city_id));

                    }
                }
            }
        });

        areaWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });

        // Closes without calling the address listener.
        findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the three selected names with no separator, so selections "A", "B" and "C"
                // give "ABC".
                String address = provinceWheel.getSelectedItem() + cityWheel.getSelectedItem() + areaWheel.getSelectedItem();
                onAddressReceiveListener.onReceive(address);
                dismiss();
            }
        });
    }

    public void setOnAddressReceiveListener(OnAddressReceiveListener onAddressReceiveListener) {
        this.onAddressReceiveListener = onAddressReceiveListener;
    }

    public interface OnAddressReceiveListener {
        void onReceive(String address);
    }

    /**
     * Fields are filled from the JSON reply by ParseJsonUtils. getProvinceArray returns the names
     * in the same order as the list.
     */
    static class ProvinceItem {
        String name;
        String province_id;

        static ArrayList<String> getProvinceArray(ArrayList<ProvinceItem> provinceItems) {
            ArrayList<String> arrayList = new ArrayList<>();
            for (ProvinceItem provinceItem : provinceItems) {
                arrayList.add(provinceItem.name);
            }
            return arrayList;
        }
    }

    static class CityItem {
        String name;
        String city_id;

        static ArrayList<String> getCityArray(ArrayList<CityItem> cityItems) {
            ArrayList<String> arrayList = new ArrayList<>();
            for (CityItem cityItem : cityItems) {
                arrayList.add(cityItem.name);
            }
            return arrayList;
        }
    }

    static class AreaItem {
        String name;
        String area_id;

        static ArrayList<String> getAreaArray(ArrayList<AreaItem> areaItems) {
            ArrayList<String> arrayList = new ArrayList<>();
            for (AreaItem areaItem : areaItems) {
                arrayList.add(areaItem.name);
            }
            return arrayList;
        }
    }

}
