package com.dordetia.jsoa.activity.utils;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 对数组(List)进行排序，在进行排序的时候可以选择升序或者降序，在升序或降序的时候有可能是一组单纯的数组（String，Double，Date），
 * 有的有可能是一组map数组，或者是实体对象，在map数组和实体对象的情况下要注意指定排序字段，否则无法比较
 */
public final class ArraySort {
	private ArraySort() {
	}
	/**
	 * 对set集合进行升序或降序排序
	 * @param set 要排序的set集合
	 * @param dir 升序'asc' 或者 降序 'desc'
	 * @return 排序后的数组
	 */
	public synchronized static Object[] sortSet(Set<String> set, String dir){
		// The set's elements are copied into an array and sorted there. At least one element is
		// needed for a descending sort.
		return sortObj(set.toArray(),dir);
	}
	
	/**
	 * 对map或实体对象的list按指定字段排序
	 * @param list 要排序的list集合
	 * @param field 要排序的字段，去除方法get和set后的名字小写字段
	 * @param dir 升序'asc' 或者 降序 'desc'
	 * @return 排序后的List列表
	 */
	public synchronized static <T> List<T> sortList(List<T> list,String field,String dir){
		// An empty list comes back unchanged. On any failure the error is logged and the original
		// list is returned.
		if(list.iterator().hasNext()){//判断list列表是否为空
			try {
				// Distinct key values are sorted first. Items are then regrouped by key, so items
				// with equal keys keep their original relative order.
				Set<Object> set = dirSet(list, field);//得到各排序字段的set集合
				Object[] o = sortObj(set.toArray(),dir);
				list = sortList(o,list,field);
			} catch (Exception e) {
				DordetiaLog.d("message","排序失败:" + e.toString());
			}
		}
		return list;
	}
	
	/**
	 * 获得字段为field的set数组，去掉重复的数组
	 * @param list
	 * @param field
	 * @return
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	private static <T> Set<Object> dirSet(List<T> list,String field)throws IllegalAccessException, NoSuchFieldException{
		Set<Object> set = new HashSet<Object>();//创建一个存放字段内容的set集合
		for(Object o: list){
			if(o instanceof Map){//判断是否是map
				set.add(((Map<?, ?>) o).get(field));//获取字段的内容
			}else{
				set.add(findLastPro(o, field));
			}
		}
		return set;
	}
	
	/**
	 * 获取排序后的List泛型对象
	 * @param objs 排序后的Object数组
	 * @param srcL 排序前的List泛型对象
	 * @param field 排序字段
	 * @return 按objs数组内的排序顺序返回一个新的List泛型对象
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException 
	 */
	private static <T> List<T> sortList(Object[] objs, List<T> srcL,String field)throws IllegalAccessException, NoSuchFieldException{
		List<T> tarL = new ArrayList<T>();
		for(Object obj:objs){//按排序后的字段值依次查找
			for (T t : srcL) {
				if(t instanceof Map){//判断是否为map数组
					// Matching uses the toString of the key, so keys that print the same count as
					// equal. A null key throws, which aborts the whole sort.
					if(((Map<?, ?>) t).get(field).toString().equals(obj.toString())){
						tarL.add(t);
					}
				}else{
					if(findLastPro(t, field).toString().equals(obj.toString())){
						tarL.add(t);
					}
				}
			}
		}
		return tarL;
	}
	
	/**
	 * 获得最后的对象字段的对象
	 * @param o Object对象
	 * @param field 字段，多级字段用'-'分隔
	 * @return 字段的内容
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	private static Object findLastPro(Object o,String field)throws IllegalAccessException, NoSuchFieldException{
		// Nested fields are joined by '-', e.g. "owner-name" reads o.owner and then its name
		// field. Only fields declared on the object's own class are found.
		String fields[] = field.split("[-]");
		for (String string : fields) {
			Field feild = o.getClass().getDeclaredField(string);
			feild.setAccessible(true);
			o = feild.get(o);
		}
		return o;
	}
	
	/**
	 * 对Object数组进行排序 
	 * @param objs Object数组
	 * @param dir 排序的顺序，升序'asc' 降序'desc'
	 * @return 返回排序后的数组
	 */
	private static Object[] sortObj(Object[] objs,String dir){
		// Any dir other than "asc" sorts descending. An ascending sort needs keys that are
		// mutually Comparable.
		if(dir.equals("asc")){//升序的排列方式
			Arrays.sort(objs);
		}else{
			// 降序排列的方式，分别对常用的类型格式进行降序排列
			if (objs[0] instanceof Integer) {
				// The comparator is chosen from the first element's type alone.
				Arrays.sort(objs, new LongDescComparator());
			} else if (objs[0] instanceof Double) {
				Arrays.sort(objs, new Comparator<Object>() {
					@Override
					public int compare(Object a, Object b) {
						return Double.compare(Double.parseDouble(b.toString()), Double.parseDouble(a.toString()));
					}
				});
			} else if (objs[0] instanceof Date) {
				Arrays.sort(objs, new DateDescComparator());
			} else {
				Arrays.sort(objs, new StringDescComparator());
			}
		}
		return objs;
	}
}
