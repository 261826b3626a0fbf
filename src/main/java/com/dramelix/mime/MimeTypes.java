package com.dramelix.mime;

public class MimeTypes
{
  public static int getMediaType(String mime)
  {

    if (mime.contains("smil"))
    {
      return 0;
    }
    else if (mime.contains("text"))
    {
      return 1;
    }
    else if (mime.contains("jpeg"))
    {
      return 20;
    }
    else if (mime.contains("jpg"))
    {
      return 21;
    }
    else if (mime.contains("gif"))
    {
      return 24;
    }
    else if (mime.contains("png"))
    {
      return 23;
    }
    else if (mime.contains("bmp"))
    {
      return 22;
    }
    else if (mime.contains("audio"))
    {
      return 30;
    }
    else if (mime.contains("video"))
    {
      return 40;
    }

    return 0;
  }
}
