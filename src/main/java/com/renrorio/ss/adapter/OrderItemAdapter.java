/*
 * Binds a list of order items to rows that show the item's name, count, price and image. Each row
 * also has an action label, set from adapter-wide pay, delivery and used flags together with the
 * item's own pay, used and comment fields. Tapping the label either asks the user to confirm
 * receipt or opens SendCommentActivity with the item's gid and infoId. A confirmed receipt is
 * posted on a ThreadPoolManager worker, and the parsed result code comes back to the UI through
 * the handler as message 110. The handler is built when the adapter is, so the adapter has to be
 * created on a thread that has a Looper.
 */
package com.renrorio.ss.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.ss.R;
import com.renrorio.ss.activity.SendCommentActivity;
import com.renrorio.ss.beans.MakeOrder;
import com.renrorio.ss.beans.Order;
import com.renrorio.ss.utils.AnimateFirstDisplayListener;
import com.renrorio.ss.utils.HttpUtil;
import com.renrorio.ss.utils.SharePerfenceUtil;
import com.renrorio.ss.utils.ThreadPoolManager;
import com.renrorio.ss.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OrderItemAdapter extends BaseAdapter {
   List<Order> orderlist;
   /**
    * These flags are tested only against "1", so any other value, null included, counts as not
    * set.
    */
   String  pay,delivery,used;//是否支付，是否发货，是否使用
   Context con;
   int lastPos;
   /**
    * Sent as orderId when receipt is confirmed; every row posts this same value, not its own order
    * number.
    */
   String oder_num="";
  public List<MakeOrder> makeOrderlist=new ArrayList<MakeOrder>();
  LayoutInflater inflater;
  String res;
  private DisplayImageOptions options;
  private ImageLoader imageloader;
  public OrderItemAdapter(Context con,List<Order> orderlist,String pay,String used,String delivery,String oder_num,ImageLoader imageloader,DisplayImageOptions options){
	 this.orderlist=orderlist;
	 this.inflater=LayoutInflater.from(con);
	 this.pay=pay;
	 this.used=used;
	 this.con=con;
	 this.delivery=delivery;
	 this.oder_num=oder_num;
	 this.imageloader=imageloader;
	 this.options=options;
  }
	@Override
	public int getCount() {
		return orderlist.size();
	}

	@Override
	public Object getItem(int position) {
		return orderlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell items apart.
		return 0;
	}

	@Override
	public View getView(final int pos, View conventview, ViewGroup parent) {
           final ViewHolder h;
           // The holder is stored as the view's tag so a recycled row skips the findViewById
           // lookups.
           if(conventview==null){
        	   conventview=inflater.inflate(R.layout.myorder_no_item, null);
        	   h=new ViewHolder();
        	   h.goods_price=(TextView) conventview.findViewById(R.id.goods_price);
			   h.goods_count=(TextView) conventview.findViewById(R.id.goods_count);
			   h.goods_name=(TextView) conventview.findViewById(R.id.goods_name);
			   h.go_comment=(TextView) conventview.findViewById(R.id.go_comment);
			   h.goods_image_view_id=(ImageView) conventview.findViewById(R.id.goods_image_view_id);
			   h.yes_comment=(TextView) conventview.findViewById(R.id.yes_comment);
			   conventview.setTag(h);
           }else{
        	   h=(ViewHolder) conventview.getTag();
           }
          if(orderlist!=null&&orderlist.size()!=0){
        	  // Null or empty text fields are cleared to "" so a recycled row does not keep the
        	  // previous item's text.
        	  if(orderlist.get(pos).getGoodsName()!=null&&!"".equals(orderlist.get(pos).getGoodsName())){
				  h.goods_name.setText(orderlist.get(pos).getGoodsName());
			  }else{
				  h.goods_name.setText("");
			  }
        	  if(orderlist.get(pos).getCount()!=null&&!"".equals(orderlist.get(pos).getCount())){
				  // The count gets an x prefix; for example "3" is shown as "x3".
				  h.goods_count.setText("x"+orderlist.get(pos).getCount());
			  }else{
				  h.goods_count.setText("");
			  }
			  if(orderlist.get(pos).getPrice()!=null&&!"".equals(orderlist.get(pos).getPrice())){
				  h.goods_price.setText(orderlist.get(pos).getPrice());
			  }else{
				  h.goods_price.setText("");
			  }
			  String imageUrl=orderlist.get(pos).getIcon();
			  // Only a non-empty URL gets the first-display listener; an empty one is still passed
			  // to the loader, which handles the view for this row as well.
			  if(!TextUtils.isEmpty(imageUrl)){
				  imageloader.displayImage(imageUrl,h.goods_image_view_id,options,new AnimateFirstDisplayListener());
			  }else{
				  imageloader.displayImage(imageUrl,h.goods_image_view_id,options);
			  }
			  // The label is decided in stages: the delivery flag first sets a hidden placeholder,
			  // then an item that is both paid and used overrides it with a visible comment state.
			  if("1".equals(pay) ){
				  Log.v("msg","do pay");
				  // With pay set but delivery empty, no branch touches the label, so it keeps
				  // whatever state the recycled view had.
				  if(delivery!=null&&!"".equals(delivery)){
                     // Both delivery branches hide the label; they differ only in text and
                     // background.
                     if("1".equals(delivery)){
						h.go_comment.setVisibility(View.GONE);
						h.go_comment.setText("确认收货");
					  }else{
                       h.go_comment.setVisibility(View.GONE);
						h.go_comment.setText("未发货");
						h.go_comment.setBackgroundResource(R.drawable.comment_goods_graybtn);
					  }
					  // Example: item pay "1", used "1", comment "0" gives a visible "去评论" label,
					  // and the same item with comment "1" shows a gray, visible "已评论".
					  if("1".equals(orderlist.get(pos).getPay())&&"1".equals(orderlist.get(pos).getUsed())){
						  h.go_comment.setText("去评论");
						  h.go_comment.setBackgroundResource(R.drawable.comment_goods_btn);
						  if("1".equals(orderlist.get(pos).getUsed())){//使用了
							  if("1".equals(orderlist.get(pos).getComment())){//已评论
								  h.go_comment.setText("已评论");
								  h.go_comment.setBackgroundResource(R.drawable.comment_goods_graybtn);
								  h.go_comment.setClickable(false);	
								  h.go_comment.setVisibility(View.VISIBLE);
							  }else{
								  h.go_comment.setVisibility(View.VISIBLE);
							  }
						  }else{//没有使用
							  h.go_comment.setVisibility(View.VISIBLE);
						  }
					  }
				   }
            }else{
				 	// When the adapter's pay flag is not "1", the label is hidden for every row.
				 	Log.v("msg" ,"no pay");
				 	h.go_comment.setVisibility(View.GONE);
            }
         }
		 // A new listener is set on each bind, so pos is the row currently shown, not the one the
		 // recycled view first held.
		 h.go_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delivery!=null&&!"".equals(delivery)){
					// Confirm-receipt path: it needs delivery "1", the adapter's used flag not
					// "1", and no comment yet on the item.
					if("1".equals(delivery)&&!"1".equals(used)){
						if(!"1".equals(orderlist.get(pos).getComment())){
							//delivery=1,已发货；comment=1,已评论；
						  loginAlertDialog(pos);
						}
                    }
					// Comment path: the adapter's used flag is "1" and the item has no comment
					// yet. Both paths sit under the delivery check, so with an empty delivery flag
					// a tap does nothing.
					if("1".equals(used)&&!"1".equals(orderlist.get(pos).getComment())){
						Intent it=new Intent();
						it.putExtra("gid", orderlist.get(pos).getGid());
						it.putExtra("infoId", orderlist.get(pos).getInfoId());
						it.setClass(con,SendCommentActivity.class);
						con.startActivity(it);
					}
				}
			}
		});
		return conventview;
	}
  class ViewHolder{
	  ImageView goods_image_view_id;//商品图像
	  TextView  goods_name,goods_count,goods_class,goods_price,go_comment,yes_comment;
  }
  
  /**
   * Only the positive button calls del for the row; both buttons dismiss the dialog.
   */
  public void loginAlertDialog(final int pos) {
  	AlertDialog.Builder builder = new AlertDialog.Builder(con);
  	builder.setMessage(con.getString(R.string.dia_Confirmreceipt));
  	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
  		@Override
  		public void onClick(DialogInterface dialog, int which) {
  			del(pos);
  			dialog.dismiss();
  		}
  	});
  	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
  		@Override
  		public void onClick(DialogInterface dialog, int which) {
  			dialog.dismiss();
  		}
  	});
  	builder.create().show();
  }
  ThreadPoolManager manager=ThreadPoolManager.getInstance();
  private void del(final int pos){
  	// The HTTP post runs on a pool thread, off the UI thread, and its result reaches the UI only
  	// through handler.
  	manager.addTask(new Runnable() {
   		@Override
   		public void run() {
   			HttpUtil httpUtil=new HttpUtil();
   			Map<String,String> pram=new HashMap<String, String>();
   			pram.put("platform_id",con.getString(R.string.platform_id));
   			pram.put("uid", SharePerfenceUtil.getUserInfo(con).getId());
   			// orderId comes from the adapter field; the row's own order number is only logged.
   			pram.put("orderId",oder_num);
   			Log.d("msg","orderNum=====>"+orderlist.get(pos).getOrderNum());
   			res=httpUtil.doPost(con.getString(R.string.ip)+con.getString(R.string.Confirmreceipt_url), pram);
   			Log.i("msg", "x=====>"+res);
   			String code="";
   			try {
   				// If parsing throws, code stays "", which the handler treats as a failure and
   				// answers with the busy toast.
   				code=Utils.analygetCode(res);
   			} catch (JSONException e) {
   				e.printStackTrace();
   			}
   			lastPos=pos;
   			Message msg=Message.obtain();
   			msg.obj=code;
   			// 110 is the only what value that handleMessage acts on.
   			msg.what=110;
   			handler.sendMessage(msg);
   		}
   	});
  }
  
  /**
   * The no-argument Handler binds to the Looper of the thread that constructs the adapter, and
   * handleMessage runs on that thread.
   */
  private Handler handler=new Handler(){
  	@Override
  	public void handleMessage(Message msg) {
  		String code=(String) msg.obj;
  		switch (msg.what) {
  		case 110:
  			// Only code "0" counts as success; it broadcasts "gain_success" and rebinds the rows
  			// from the current list, which this adapter does not change itself.
  			if("0".equals(code)){
  				Intent intent=new Intent("gain_success");
  				con.sendBroadcast(intent);
  				Toast.makeText(con, "确认成功", Toast.LENGTH_SHORT).show();
  				notifyDataSetChanged();
  			}else{
  				Toast.makeText(con, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
  			}
  			break;
  		}
  	}
  };
}
