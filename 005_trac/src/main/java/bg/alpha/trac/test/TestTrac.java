package bg.alpha.trac.test;

/**
 * Nothing fails here; assertEqual only prints "==" or "!=" with both strings on standard output.
 */
public class TestTrac {

  Processor processor;

  void setUp() {
  }

  //Helper to debug easier (presents stack as well)
  void __setup(char[] program) throws TracError {
    processor = new Processor();
    processor.initialize(program);
    processor.run();
    System.out.print(this.processor.stack);
  }

  //Compare two strings in a standard way
  void assertEqual(String po, String o) {
    System.out.println();
    if (po.equals(o)) {
      System.out.println(po + " == " + o);
    } else {
      System.out.println(po + " != " + o);
    }
  }

  //Helper for avoiding reinitializing all the time
  void __test(char program[], String output) throws TracError {
    processor = new Processor();
    processor.initialize(program);
    processor.run();
    // A null output is compared as the empty string.
    assertEqual(processor.output == null ? "" 
            : (new String(processor.output)), output);
  }

  //Test 001 - Simple print
  public void test_1_ps() throws TracError {
    __test("#(ps,Hello world)".toCharArray(), "Hello world");
  }

  //Test 002 - Eq
  public void test_2_equal() throws TracError {
    __test("#(ps,#(eq,Cat,Cat,equal,not equal))".toCharArray(),
      "equal");
  }

  //Test 003 - Eq
  public void test_3_not_equal() throws TracError {
    __test("#(ps,#(eq,Cat,Dog,equal,not equal))".toCharArray(),
      "not equal");
  }

  //Test 004 - Storage
  public void test_4_ds() throws TracError {
    __test("#(ds,AA,Cat)#(ps,#(cl,AA))".toCharArray(),
      "Cat");
  }

  //Test 005 - Storage - Protected parenthesis
  public void test_5_protect_parens() throws TracError {
    // Parentheses protect their contents from evaluation, so ps prints the call text instead of
    // its result.
    __test(
      "#(ds,AA,Cat)#(ds,BB,(#(cl,AA)))#(ps,(#(cl,BB)))".toCharArray(),
      "#(cl,BB)");
  }

  //Test 006 - Neutral function tests
  //Neutral function will evaluate to what was input but use function syntax
  public void test_6_neutral_func() throws TracError {
    // "##" returns the stored text without rescanning it, so only one level of cl is resolved.
    __test("#(ds,AA,Cat)#(ds,BB,(#(cl,AA)))#(ps,##(cl,BB))"
      .toCharArray(), "#(cl,AA)");
  }

  //Test 007 - indirection
  public void test_7_indirection() throws TracError {
    // A single "#" rescans the result, so the call to AA stored in BB is resolved to Cat.
    __test("#(ds,AA,Cat)#(ds,BB,(#(cl,AA)))#(ps,#(cl,BB))"
      .toCharArray(), "Cat");
  }

  //Test 008 - ss substitution
  public void test_8_ss() throws TracError {
    // ss marks X in AA as parameter 1, which cl then fills with "world".
    __test("#(ds,AA,Hello X)#(ss,AA,X)#(ps,#(cl,AA,world))"
      .toCharArray(), "Hello world");
  }

  //Test 9 - factorial
  //Here we test factorial as well as pre-substiution of
  //the X (variable) in the call to cl.
  public void test_9_factorial() throws TracError {
    String sProg = "#(ds,Factorial,(#(eq,X,1,1,"
      + "(#(ml,X,"
      + "#(cl,Factorial,#(su,X,1)))))))"
      + "#(ss,Factorial,X)"
      + "#(ps,#(cl,Factorial,5))";
    // The recursion stops when X equals 1, so 5*4*3*2*1 = 120.
    __test(sProg.toCharArray(), "120");
  }

  //Test 10 - Tower of Hanoi
  public void test_10_hanoi() throws TracError {
    // "the other" computes 6 - this - that, the remaining peg; for example, 1 and 2 give 3.
    String sProg = "#(ds,the other,"
      + "(##(su,6,##(ad,this,that))))"
      + "#(ss,the other,this,that)"
      + "#(ds,hanoi,"
      + "(#(gr,N,1,("
      + "#(cl,hanoi,this,#(cl,the other,this,that),##(su,N,1))"
      + "#(ps,from this to that())"
      + "#(cl,hanoi,#(cl,the other,this,that),that,##(su,N,1))),"
      + "(#(ps,from this to that())))))"
      + "#(ss,hanoi,this,that,N)"
      + "#(cl,hanoi,1,2,3)";              //Tower of Hanoi
    __test(sProg.toCharArray(), "from 1 to 2");
  }

  //Element list test with Unicode strings
  public void test_zzz_1() throws TracError {
    String sProg
      = "#(ds,addE,(#(eq,true,##(addElement,X,Y,Z),,)))"
      + "#(ss,addE,X,Y,Z)"
      + "#(ds,mnge,(#(eq,true,##(moveToNextElement,X,Y),"
      + "<e>##(getElement,X,Y)</e>##(cl,mnge,X,Y),)))"
      + "#(ss,mnge,X,Y)"
      + "#(ds,delAllE,(#(eq,true,##(moveToFirstElement,X,Y),"
      + "#(eq,true,##(removeElement,X,Y),,)##(cl,delAllE,X,Y),)))"
      + "#(ss,delAllE,X,Y)"
      + "#(ds,GetZZZ,"
      + "(#(getZCConnection,X)"
      + "#(ds,pId,#(BeginWriteProcess,X,10000))"
      + "#(cl,delAllE,X,#(cl,pId))"
      + "#(cl,addE,X,#(cl,pId),(tova e element))"
      + "#(cl,addE,X,#(cl,pId),(book))"
      + "#(cl,addE,X,#(cl,pId),(((Английски речник))))"
      + "#(cl,addE,X,#(cl,pId),(English dictionary))"
      + "#(eq,true,#(moveToFirstElement,X,#(cl,pId)),"
      + "<elements><e>##(getElement,X,#(cl,pId))</e>"
      + "#(cl,mnge,X,#(cl,pId))</elements>,)##(EndProcess,X,#(cl,pId))"
      + "#(returnZCConnection,X)))"
      + "#(ss,GetZZZ,X)#(ps,#(cl,GetZZZ,zzzbase))";

    // The elements are expected back in the reverse of their insertion order.
    __test(sProg.toCharArray(), "<elements><e>Английски речник</e>"
      + "<e>English dictionary</e><e>book</e><e>tova e element</e></elements>");
  }

}
