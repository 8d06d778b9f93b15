/*
 * Lists the user's purchases and lets them consume non-subscription ones. A query chain runs on
 * create and on every tap of the query view: consumable, then non-consumable, then subscription
 * purchases, each callback starting the next one on the UI thread. Results are merged into one
 * list, skipping duplicate purchase tokens, and the adapter is told about the new rows only after
 * the last query. The adapter shares the same list and removes a row after a successful consume.
 */
package com.ixtafen.lib.ui.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.BillingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IIxtafenBillingActivity extends AppCompatActivity {
    /**
     * Shared by reference with the adapter: the query chain adds to it and a consume removes from
     * it.
     */
    private final List<PurchaseInfo> purchases = new ArrayList<>();
    private final ProductAdapter adapter = new ProductAdapter(purchases);

    /**
     * The next type is queried whether or not this result succeeded, so one failed type does not
     * stop the chain.
     */
    private void queryPurchases(String type) {
        BillingManager.queryPurchases(type, new EasyCallBack() {
            @Override
            public void callback(BillingEasyResult result, Object my) {
                handlePurchases(result, (List<PurchaseInfo>) my);
            }

            public void handlePurchases(BillingEasyResult result, List<PurchaseInfo> my) {
                // List changes and adapter calls are moved to the main thread, since the billing
                // callback's thread is not fixed here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result.isSuccess){
                            for(PurchaseInfo info : my){
                                // Purchases are compared by token, so a purchase returned by more
                                // than one query type is listed once.
                                if(purchases.isEmpty()){
                                    purchases.add(info);
                                }else{
                                    boolean exists = false;
                                    for(PurchaseInfo old : purchases){
                                        if(old.getPurchaseToken().equals(info.getPurchaseToken())){
                                            exists = true;
                                            break;
                                        }
                                    }
                                    if(!exists){
                                        purchases.add(info);
                                    }
                                }
                            }
                        }
                        switch (type){
                            case "inapp-consumable":
                                queryPurchases("inapp-non-consumable");
                                break;
                            case "inapp-non-consumable":
                                queryPurchases("subs");
                                break;
                            case "subs":
                                // The adapter is told only at the end of the chain; a layout
                                // pass between the queries may already show rows added earlier,
                                // so the whole list is refreshed. When all three queries found
                                // nothing, a toast is shown instead.
                                if(purchases.size()>0){
                                    adapter.notifyDataSetChanged();
                                }else{
                                    Toast.makeText(IIxtafenBillingActivity.this, "未查询到有效订单", Toast.LENGTH_SHORT).show();
                                }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_billing_activity_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.tvQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size is read before clearing so the removal notice covers all old rows
                // before the new chain starts.
                int size = purchases.size();
                purchases.clear();
                adapter.notifyItemRangeRemoved(0, size);
                queryPurchases("inapp-consumable");
            }
        });
        findViewById(R.id.ivBlack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        queryPurchases("inapp-consumable");
    }

    private static class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder>{
        private final List purchases;
        /**
         * Shared by every row, so only one consume request runs at a time; it is reset in the
         * callback whether or not the consume succeeded.
         */
        private boolean consuming = false;

        public ProductAdapter(List purchases){
            this.purchases = purchases;
        }

        @Override
        public int getItemCount() {
            return purchases.size();
        }

        /**
         * Shows only the first product of the purchase. Without product info it falls back to the
         * config code and an empty description. Subscription rows hide the consume button with
         * INVISIBLE, which keeps its layout space.
         */
        public void bindItem(ProductViewHolder holder, final int position){
            final PurchaseInfo info = (PurchaseInfo) purchases.get(position);
            ProductConfig config = (ProductConfig) info.getProductList().get(0);
            ProductInfo productInfo = info.getProductInfo(config.getCode());
            if(productInfo != null){
                holder.skuView.setText(productInfo.getCode());
                holder.descView.setText(productInfo.getDesc());
            }else{
                holder.skuView.setText(config.getCode());
                holder.descView.setText("");
            }
            if(Objects.equals(config.getType(), "subs")){
                holder.consumeButton.setVisibility(View.INVISIBLE);
            }else{
                holder.consumeButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @NonNull
        @Override
        public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ixtafen_billing_activity_item_layout, parent, false);
            return new ProductViewHolder(v);
        }

        private class ProductViewHolder extends RecyclerView.ViewHolder{
            public TextView skuView;
            public TextView descView;
            public TextView consumeButton;

            public ProductViewHolder(View v) {
                super(v);
                skuView = v.findViewById(R.id.tvSku);
                descView = v.findViewById(R.id.tvDesc);
                consumeButton = v.findViewById(R.id.tvConsume);
                consumeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(consuming)return;
                        consuming=true;
                        // The position is read at tap time and reused in the callback to remove
                        // the same row.
                        final int adapterPosition = getAdapterPosition();
                        PurchaseInfo info = (PurchaseInfo) purchases.get(adapterPosition);
                        BillingManager.consumePurchase(info.getPurchaseToken(), new EasyCallBack() {
                            @Override
                            public void callback(BillingEasyResult result, Object my) {
                                handleConsume(result, (String) my);
                            }

                            public void handleConsume(BillingEasyResult billingResult, String purchaseToken){
                                // On failure the row stays and no message is shown; only the flag
                                // is reset so the button can be tapped again.
                                if(billingResult.isSuccess) {
                                    purchases.remove(adapterPosition);
                                    ProductAdapter.this.notifyItemRemoved(adapterPosition);
                                    Toast.makeText(v.getContext(), "Consume Success!", Toast.LENGTH_SHORT).show();
                                }
                                consuming = false;
                            }
                        });
                    }
                });
            }
        }
    }
}
