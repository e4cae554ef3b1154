/*
 * Holds the word module's shared constants and enums. Each enum pairs its constants with a numeric
 * id, and sometimes a string name, plus a static lookup that scans values() and returns null when
 * nothing matches.
 */
package cn.garvitix.supercet.superword;

public class ConsWords {

	public static final int StandardGoupSize = 12;// 默认的标准记忆组大小
	
	/**
	 * This is mutable at runtime: the main screen's long-press dialog writes it directly.
	 */
	public static boolean IgnoreGroup4 = true; // 默认忽略第四组 
	
	/**
	 * 用户在学习当前步骤的状态标记
	 */
	public static enum LearnState {
		remenber(0),
		exam(1);
		public final int id;
		private LearnState(int id){
			this.id = id;
		}
		/**
		 * Matches on id, e.g. 1 gives exam and 2 gives null.
		 */
		public static LearnState parseInt(int learnState){
			LearnState[] stateAry = LearnState.values();
			for(int i=0;i<stateAry.length; i++){
				if(stateAry[i].id == learnState){
					return stateAry[i];
				}
			}
			return null;
		}
	}
	
	/**
	 * 单词组中单词的来源
	 */
	public static enum GroupWordSource{
		newGroup(0,"new_group"),
		errorStrengthen(1,"error_strengthen"),
		errorHard(2,"error_hard"),
		newPackage(3,"new_package");
		public int id ;
		public String name;
		
		GroupWordSource(int id,String name){
			this.id = id;
			this.name = name;
		}
		/**
		 * Compares the string with each name field; a null or unknown string returns null, while
		 * e.g. "error_hard" gives errorHard.
		 */
		public static GroupWordSource parseString(String levelName){
			GroupWordSource[] ary = GroupWordSource.values();
			for(int i=0 ;i < ary.length ; i++){
				if(ary[i].name.equals(levelName)){
					return ary[i];
				}
			}
			return null;
			
		}
	}

	/**
	 * 步骤中单词的来源
	 */
	public static enum StepWordSource{
		newGroup(0,"new_group"),
		errorStandard(1,"error_standard");
		public int id ;
		public String name;
		StepWordSource(int id,String name){
			this.id = id;
			this.name = name;
		}
		public static StepWordSource parseString(String name){
			StepWordSource[] ary = StepWordSource.values();
			for(int i=0;i< ary.length ;i++){
				if(ary[i].name.equals(name)){
					return ary[i];
				}
			}
			return null;
			
		}
	}
	/**
	 * 组的级别，标准组，加强组，难点组，复习组，
	 */
	public static enum GroupLevel{
		standad(0,"标准组"),
		strengthen(1,"加强组"),
		hard(2,"难点组"),
		review(3,"复习组");
		
		public final int id;
		public final String name;
		
		private GroupLevel(int id,String name){
			this.id = id;
			this.name = name;
		}
		/**
		 * Matches on id only, e.g. 3 gives review; the Chinese display names are not searched.
		 */
		public static GroupLevel parseint(int level){
			GroupLevel[] ary = GroupLevel.values();
			for(int i=0 ;i < ary.length ;i++){
				if(ary[i].id == level){
					return ary[i];
				}
			}
			return null;
		}
	}
	
}
