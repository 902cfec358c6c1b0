package jp.eldeza.apli.bgmplayer;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;

    public static int white = 0x7f050301;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f07008b;

    public static int ic_launcher_foreground = 0x7f07008c;

    public static int img1 = 0x7f070095;

    public static int img10 = 0x7f070096;

    public static int img11 = 0x7f070097;

    public static int img12 = 0x7f070098;

    public static int img13 = 0x7f070099;

    public static int img2 = 0x7f07009a;

    public static int img3 = 0x7f07009b;

    public static int img4 = 0x7f07009c;

    public static int img5 = 0x7f07009d;

    public static int img6 = 0x7f07009e;

    public static int img7 = 0x7f07009f;

    public static int img8 = 0x7f0700a0;

    public static int img9 = 0x7f0700a1;

    private drawable() {}
  }

  public static final class id {
    public static int TextView01 = 0x7f08000e;

    public static int webview = 0x7f0801e6;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001c;

    public static int content_main = 0x7f0b001d;

    public static int listview = 0x7f0b002e;

    public static int main = 0x7f0b0034;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_foreground = 0x7f0d0001;

    public static int ic_launcher_round = 0x7f0d0002;

    private mipmap() {}
  }

  public static final class raw {
    public static int sound = 0x7f0f0000;

    public static int sound1 = 0x7f0f0001;

    public static int sound2 = 0x7f0f0002;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 0x7f10001c;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_BGMPlayer = 0x7f110059;

    public static int Theme_BGMPlayer = 0x7f110222;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    private xml() {}
  }
}
