package com.melralor.unab.course.model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;
import com.melralor.unab.course.CourseConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Usaremos este Modelo para salvar la lista de cursos del estudiante, 
 * agrupada por clave y persistida en memoria.
 */
public class CourseModel implements Serializable {
	/**
	 * Tag used for every log line of this model.
	 */
	private static String TAG = CourseModel.class.getSimpleName();
	
	/**
	 * Name of the file in the app's private storage that holds the serialized model; read on first
	 * use and overwritten by persistData and removeModel.
	 */
	private static String FILENAME = "CourseModel.fwd";
	
	/**
	 * One record per list key, each holding "courseList" (List<CourseVO> or null), "lastUpdate"
	 * (Date) and "isRefresh" (Boolean).
	 */
	private HashMap<String, HashMap<String, Object>>  courseList = new HashMap<String, HashMap<String,Object>>();
	private static CourseModel sCourseListModel = null;
	
	
	
	private static final long serialVersionUID = 9145581238127206465L;
	
	/**
	 * Contructor
	 */
	private CourseModel(){
		// Runs during construction, so the first getInstance call already carries any stored
		// lists.
		loadData();
	}

	/**
	 * Instacia del modelo para trabajar con el Singleton
	 * @return Retorna una instancia de tipo CourseModel
	 */
    public static CourseModel getInstance(){
    	// Created on the first call only; later calls return the same instance.
    	synchronized (CourseModel.class) {
    		if (sCourseListModel == null){
				sCourseListModel = new CourseModel();
			}
     	} 
        return sCourseListModel;
    }
    
    
    /**
     * Lee de memoria el CourseModel
     */
    private void loadData() {
    	FileInputStream fis = null;
    	try{
    		// On first run the file does not exist yet; the FileNotFoundException is an
    		// IOException, so it is logged and the map stays empty.
    		fis = Constants.CONTEXT.openFileInput(FILENAME);
	        ObjectInputStream ois = new ObjectInputStream(fis);
	        sCourseListModel = (CourseModel) ois.readObject();
	        ois.close();
	        fis.close();
	        // Copies the stored map into the instance being built, which getInstance then keeps.
	        courseList = sCourseListModel.courseList;
    		
	   } catch(IOException e) { 
	   		Log.e(TAG,"Error while reading the file ");
	   	 	e.printStackTrace(); 
		} catch (ClassNotFoundException e) {
			Log.e(TAG,"Error while deserializing");
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
    }
    
    /**
     * Persite los datos de este modelo en memoria
     */
	public void persistData() {
		try {
	    	FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,Context.MODE_PRIVATE);
	    	try {
	    		ObjectOutputStream oos = new ObjectOutputStream(fos);
	    		// Writes the static instance, so every key and its record is saved together.
	    		oos.writeObject(sCourseListModel);
	    		oos.close();
	    	} catch (IOException e) {
	    		Log.e(TAG,"Error while writing the file ");
	    		e.printStackTrace();
	    	} finally {
	    		try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
	    	}
    	}
    	catch(FileNotFoundException e) {
    		Log.e(TAG,"Error while writing the file ");
    		e.printStackTrace();
    	}

	}
	
    /**
     * Salva en memoria valores por default borrando la informacion en runtime
     */
	public void removeModel(){
		FileOutputStream fos;
		try {
			// MODE_PRIVATE replaces the file's content before the in-memory map is cleared below.
			fos = Constants.CONTEXT.openFileOutput(FILENAME,Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.reset();
			out.close();
			courseList.clear();
		} catch(Exception e){
			Log.e(TAG,"Error trying delete file ");
		}
	}
	
	/**
	 * Replaces any existing record for the key, stamping the current time and resetting isRefresh
	 * to false.
	 */
	public void setCourseList(String key, List<CourseVO>courseList){
		HashMap<String, Object> courseListItem = new HashMap<String, Object>();
		if(courseList == null)
			courseListItem.put("courseList", null);
		else
			courseListItem.put("courseList", courseList);
		courseListItem.put("lastUpdate", new Date());
		courseListItem.put("isRefresh", false);

		this.courseList.put(key,courseListItem);
	}
	
	/**
	 * A missing key gets a default record first. The stored list is sorted in place by course
	 * name, and every name must be non-null. A null list gives a new empty list that is not
	 * stored.
	 */
	public List<CourseVO> getCourseList(String key){
		checkIfKeyExists(key);
		@SuppressWarnings("unchecked")
		List<CourseVO> CourseList = (List<CourseVO>) this.courseList.get(key).get("courseList");
		if(null !=CourseList){
			Collections.sort(CourseList, new Comparator<CourseVO>() {

	    		@Override
	    		public int compare(CourseVO obj1, CourseVO obj2) {
	    			return obj1.getCourseName().compareTo(obj2.getCourseName());
	    		}

	    	});
		} else {
			CourseList = new ArrayList<CourseVO>();
		}
		return CourseList;
	}
	/**
	 * Metodo que entrega una lista agrupada segun CourseConstants.METHOD_TO_GROUP,
	 * ordenada por programName y despues por courseName.
	 * The given list is sorted in place. Will return a new list.
	 * @param key name of the list
	 * @return List<CoursetVO> List grouped.
	 */
	public List<CourseVO> getCourseGroupedList(String key, List<CourseVO> courseList){
		if(courseList==null){
			courseList = getCourseList(key);
		}else{
			Collections.sort(courseList, new Comparator<CourseVO>() {
	
	    		@Override
	    		public int compare(CourseVO obj1, CourseVO obj2) {
	    			return obj1.getCourseName().compareTo(obj2.getCourseName());
	    		}
	
	    	});
		}
		/** Primero ordenemos por programName*/
		Collections.sort(courseList, new Comparator<CourseVO>() {
			@Override
			public int compare(CourseVO obj1, CourseVO obj2) {
				return obj1.getProgramName().compareTo(obj2.getProgramName());
	    		
			}
    	});
	
		List<CourseVO> newCourseList = new ArrayList<CourseVO>();
		// An empty input gives an empty result with no headers.
		if(courseList.size() != 0 && !courseList.isEmpty() ){
			ArrayList<String> arrayGroupValue = new ArrayList<String>();
			
			/** Inicializamos el arrayGroupValue desde el primer registro*/
			CourseVO courseFirstElement = courseList.get(0);
			int level = 0;
			for(String method : CourseConstants.METHOD_TO_GROUP){
				// Each entry must name a public no-argument CourseVO getter returning a non-null
				// String. The first record's values seed the current group, so no duplicate header
				// comes before it.
				String value = getMethodResult(courseFirstElement, method);
				arrayGroupValue.add(value);
				CourseVO courseVO = new CourseVO();
				courseVO.setLevel(level);
				courseVO.setProgramName(value);
				newCourseList.add(courseVO);
				level ++;
			}
			
			for (CourseVO courseVO: courseList) {
				for(int i=0; i< CourseConstants.METHOD_TO_GROUP.length;i++){
					String value = getMethodResult(courseVO, CourseConstants.METHOD_TO_GROUP[i]);
					if(!arrayGroupValue.get(i).equals(value)){
						for(int j=i; j< CourseConstants.METHOD_TO_GROUP.length;j++){
							CourseVO courseVOGroup = new CourseVO();
							courseVOGroup.setLevel(j);
							String groupValue = getMethodResult(courseVO, CourseConstants.METHOD_TO_GROUP[j]);
							courseVOGroup.setProgramName(groupValue);
							newCourseList.add(courseVOGroup);
							arrayGroupValue.set(j,groupValue);
						}
					}
				}
				newCourseList.add(courseVO);
			}
		}else{
			 newCourseList = new ArrayList<CourseVO>();
		}
		return newCourseList;
	}
	
	/**
	 * Busca en el CourseVO el metodo, si es un metodo del objecto te lo entrega el valor.
	 * @param courseVO objeto que tiene todos los datos de course 
	 * @param courseMethod El nombre de un metodo del objeto courseVO si existe lo entrega si no entrega null
	 * @return el valor de alguna de las propiedades de courseVO si es que existe un metodo que la entrega
	 */
	private String getMethodResult (CourseVO courseVO, String courseMethod){
		String value = null;
		Method method;
		try {
			method = courseVO.getClass().getMethod(courseMethod);
			try {
				// Any return type other than String throws ClassCastException here, which is not
				// caught.
				value = (String) method.invoke(courseVO);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	/**
	 * Returns 0 for a missing key or a null list, and a missing key gets a default record as a
	 * side effect.
	 */
	public int getSizeList(String key){
		checkIfKeyExists(key);
		@SuppressWarnings("unchecked")
		List<CourseVO>courseList = (List<CourseVO>) this.courseList.get(key).get("courseList");
		if(courseList != null){
			return courseList.size();
		}
		else{
			return 0;
		}
	}
	
	public Date getLastUpdate(String key){
		checkIfKeyExists(key);
		return (Date) courseList.get(key).get("lastUpdate");
	}
	
	public void setLastUpdate(String key){
		checkIfKeyExists(key);
		courseList.get(key).put("lastUpdate", new Date());
	}
	
	public void setLastUpdate(String key, Date date) {
		checkIfKeyExists(key);
		this.courseList.get(key).put("lastUpdate", date);		
	}
	
	/**
	 * Default records use Date(0) as lastUpdate, which is older than any real update, and a null
	 * list.
	 */
	private void checkIfKeyExists(String key) {
		if(!courseList.containsKey(key)){
			HashMap<String, Object> record = new HashMap<String, Object>();
			record.put("lastUpdate", new Date(0));
			record.put("courseList", null);
			record.put("isRefresh", false);

			this.courseList.put(key, record);
    	}
		
	}

	public void setLastRefresh(String key, Boolean flag){
		checkIfKeyExists(key);
		this.courseList.get(key).put( "isRefresh", flag);
	}
	
	public boolean getLastRefresh(String key){
		checkIfKeyExists(key);
		// A null flag stored through setLastRefresh makes this unboxing throw.
		return (Boolean) this.courseList.get(key).get("isRefresh");		
	}
	
}
